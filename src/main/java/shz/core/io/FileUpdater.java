/*
 * Mirrors a source file or directory tree into a destination and hands each source file and its
 * same-named target to accept. Subclasses supply accept and may override filter and the
 * before/after hooks. The static methods run the same walk with a FileSimpleUpdater lambda, and a
 * true result from it ends the walk. Walks go depth-first by recursion or level by level with
 * paired queues, and each target subdirectory is created before it is entered. updateByLine and
 * replace rewrite each file's text into its target.
 */
package shz.core.io;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.core.RegexHelp;
import shz.core.reference.ZReference;

public abstract class FileUpdater {
	/**
	 * When true the walk recurses depth-first; when false it uses the queue-based level-order
	 * walk.
	 */
	private boolean recursive = true;
	/**
	 * Stop is checked before each directory entry, and in the queue walk also before each
	 * directory. update never clears it, so once a hook sets it, later runs skip entries until
	 * setStop(false) is called.
	 */
	private boolean stop;

	/**
	 * Filter applies to the starting src as well as to every entry, so rejecting a directory skips
	 * its whole subtree.
	 */
	protected boolean filter(File file) {
		return true;
	}

	protected void beforeFile(File dir, File file, File desDir, File des) {
	}

	protected abstract void accept(File dir, File file, File desDir, File des);

	protected void afterFile(File dir, File file, File desDir, File des) {
	}

	protected void beforeDir(File dir, File desDir) {
	}

	protected void afterDir(File dir, File desDir) {
	}

	public final void update(File src, File des) {
		if (src == null || des == null || !filter(src)) return;
		if (src.isFile()) acceptFile(src.getParentFile(), src, des.getParentFile(), FileHelp.checkWriteFile(des));
		else {
			if (recursive) recursiveAcceptDir(src, FileHelp.checkCopyDir(des));
			else acceptDir(src, FileHelp.checkCopyDir(des));
		}
	}

	private void acceptFile(File dir, File file, File desDir, File des) {
		beforeFile(dir, file, desDir, des);
		accept(dir, file, desDir, des);
		afterFile(dir, file, desDir, des);
	}

	private void recursiveAcceptDir(File dir, File desDir) {
		beforeDir(dir, desDir);
		// 借助过滤器遍历目录项,始终返回false,不收集结果
		dir.listFiles(file -> {
			if (!stop && filter(file)) {
				// The target keeps the entry's name, so src/x/y.txt mirrored into out lands at
				// out/x/y.txt.
				File des = new File(desDir, file.getName());
				// A directory is only descended into when its target could be made or already
				// exists, and its afterDir runs after all of its descendants.
				if (file.isFile()) acceptFile(dir, file, desDir, des);
				else if (des.mkdirs() || des.exists()) recursiveAcceptDir(file, des);
			}
			return false;
		});
		afterDir(dir, desDir);
	}

	private void acceptDir(File folder, File desFolder) {
		// The two queues move in lockstep: the nth source directory pairs with the nth target, so
		// every offer and poll must be made on both.
		Queue<File> dirQueue = new LinkedList<>();
		Queue<File> desDirQueue = new LinkedList<>();
		dirQueue.offer(folder);
		desDirQueue.offer(desFolder);
		while (!stop && !dirQueue.isEmpty()) {
			File dir = dirQueue.poll();
			File desDir = desDirQueue.poll();
			// These hooks wrap only one directory's own entries. For root r with subdirectory s,
			// the order is beforeDir(r), the files of r, afterDir(r), then beforeDir(s).
			beforeDir(dir, desDir);
			dir.listFiles(file -> {
				if (!stop && filter(file)) {
					File des = new File(desDir, file.getName());
					if (file.isFile()) acceptFile(dir, file, desDir, des);
					else if (des.mkdirs() || des.exists()) {
						dirQueue.offer(file);
						desDirQueue.offer(des);
					}
				}
				return false;
			});
			afterDir(dir, desDir);
		}
	}

	public final void update(File src) {
		update(src, FileHelp.getDcf(src));
	}

	public final boolean isRecursive() { return recursive; }

	public final void setRecursive(boolean recursive) { this.recursive = recursive; }

	public final boolean isStop() { return stop; }

	public final void setStop(boolean stop) { this.stop = stop; }

	/**
	 * This variant has no filter and no hooks, and a true result from updater stops the walk. For
	 * a single-file src that result is ignored.
	 */
	public static void update(File src, File des, FileSimpleUpdater updater, boolean recursive) {
		if (src == null || des == null || updater == null) return;
		if (src.isFile()) updater.accept(src.getParentFile(), src, des.getParentFile(), FileHelp.checkWriteFile(des));
		else {
			// A fresh ZReference is the stop flag shared by every level of the recursion.
			if (recursive) recursiveAcceptDir(src, FileHelp.checkCopyDir(des), updater, new ZReference());
			else acceptDir(src, FileHelp.checkCopyDir(des), updater);
		}
	}

	private static void recursiveAcceptDir(File dir, File desDir, FileSimpleUpdater updater, ZReference stop) {
		dir.listFiles(file -> {
			if (!stop.get()) {
				File des = new File(desDir, file.getName());
				if (file.isFile()) stop.set(updater.accept(dir, file, desDir, des));
				else if (des.mkdirs() || des.exists()) recursiveAcceptDir(file, des, updater, stop);
			}
			return false;
		});
	}

	private static void acceptDir(File folder, File desFolder, FileSimpleUpdater updater) {
		Queue<File> dirQueue = new LinkedList<>();
		Queue<File> desDirQueue = new LinkedList<>();
		dirQueue.offer(folder);
		desDirQueue.offer(desFolder);
		ZReference stop = new ZReference();
		while (!stop.get() && !dirQueue.isEmpty()) {
			File dir = dirQueue.poll();
			File desDir = desDirQueue.poll();
			dir.listFiles(file -> {
				if (!stop.get()) {
					File des = new File(desDir, file.getName());
					if (file.isFile()) stop.set(updater.accept(dir, file, desDir, des));
					else if (des.mkdirs() || des.exists()) {
						dirQueue.offer(file);
						desDirQueue.offer(des);
					}
				}
				return false;
			});
		}
	}

	public static void update(File src, File des, FileSimpleUpdater updater) {
		update(src, des, updater, true);
	}

	public static void updateByLine(File src, File des, Function<String, String> updater) {
		// The lambda returns false so the walk never stops early. Each file gets a reader on
		// itself and a writer on its target, and both go to IOHelp.read with the line function.
		update(src, des, (dir, file, desDir, desFile) -> {
			IOHelp.read(IOHelp.newBufferedReader(file.toPath()), IOHelp.newBufferedWriter(desFile.toPath()), updater,
					null);
			return false;
		});
	}

	public static void updateByLine(File src, Function<String, String> updater) {
		updateByLine(src, FileHelp.getDcf(src), updater);
	}

	public static void replace(File src, File des, String regex, Function<Matcher, String> action) {
		updateByLine(src, des, l -> RegexHelp.replace(l, Pattern.compile(regex), action));
	}

	public static void replace(File src, String regex, Function<Matcher, String> action) {
		replace(src, FileHelp.getDcf(src), regex, action);
	}

	public static void replace(File src, File des, String regex, String newStr) {
		// String.replaceAll treats newStr as a replacement pattern: regex "a(b)" with newStr "$1"
		// turns "xab" into "xb", and a literal $ or \ must be escaped.
		updateByLine(src, des, l -> l.replaceAll(regex, newStr));
	}

	public static void replace(File src, String regex, String newStr) {
		replace(src, FileHelp.getDcf(src), regex, newStr);
	}

	@FunctionalInterface
	public interface FileSimpleUpdater {
		/** @return 是否停止更新 */
		boolean accept(File dir, File file, File desDir, File des);
	}
}
