/*
 * Walks a file or directory tree and hands each regular file, with its parent, to accept; unlike
 * FileUpdater there are no target paths. Subclasses may filter entries and wrap files and
 * directories in hooks. The static methods take a FileSimpleVisitor, and a true result from it
 * stops the walk. recursive chooses between depth-first recursion and a queue-based level-order
 * walk.
 */
package shz.core.io;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import shz.core.reference.ZReference;

public abstract class FileVisitor {
	private boolean recursive = true;
	/**
	 * Stop is read before each entry, and visit never resets it, so a stopped visitor skips
	 * entries on later runs until setStop(false) is called.
	 */
	private boolean stop;

	protected boolean filter(File file) {
		return true;
	}

	protected void beforeFile(File dir, File file) {
	}

	protected abstract void accept(File dir, File file);

	protected void afterFile(File dir, File file) {
	}

	protected void beforeDir(File dir) {
	}

	protected void afterDir(File dir) {
	}

	public final void visit(File file) {
		if (file == null || !filter(file)) return;
		if (file.isFile()) acceptFile(file.getParentFile(), file);
		else {
			if (recursive) recursiveAcceptDir(file);
			else acceptDir(file);
		}
	}

	private void acceptFile(File dir, File file) {
		beforeFile(dir, file);
		accept(dir, file);
		afterFile(dir, file);
	}

	private void recursiveAcceptDir(File dir) {
		beforeDir(dir);
		// 借助过滤器遍历目录项,始终返回false,不收集结果
		dir.listFiles(file -> {
			if (!stop && filter(file)) {
				// Anything that is not a regular file, including a directory, is recursed into,
				// and afterDir for it runs after its whole subtree.
				if (file.isFile()) acceptFile(dir, file);
				else recursiveAcceptDir(file);
			}
			return false;
		});
		afterDir(dir);
	}

	private void acceptDir(File folder) {
		Queue<File> queue = new LinkedList<>();
		queue.offer(folder);
		while (!stop && !queue.isEmpty()) {
			File dir = queue.poll();
			beforeDir(dir);
			dir.listFiles(file -> {
				if (!stop && filter(file)) {
					// Subdirectories wait in the queue, so all files of one level are visited
					// before any file one level deeper.
					if (file.isFile()) acceptFile(dir, file);
					else queue.offer(file);
				}
				return false;
			});
			afterDir(dir);
		}
	}

	public final boolean isRecursive() { return recursive; }

	public final void setRecursive(boolean recursive) { this.recursive = recursive; }

	public final boolean isStop() { return stop; }

	public final void setStop(boolean stop) { this.stop = stop; }

	public static void visit(File file, FileSimpleVisitor visitor, boolean recursive) {
		if (file == null || visitor == null) return;
		// For a lone file the visitor's return value is ignored.
		if (file.isFile()) visitor.accept(file.getParentFile(), file);
		else {
			if (recursive) recursiveAcceptDir(file, visitor, new ZReference());
			else acceptDir(file, visitor);
		}
	}

	private static void recursiveAcceptDir(File dir, FileSimpleVisitor visitor, ZReference stop) {
		dir.listFiles(file -> {
			if (!stop.get()) {
				// A true result sets the shared flag, so the remaining entries at every depth are
				// skipped.
				if (file.isFile()) stop.set(visitor.accept(dir, file));
				else recursiveAcceptDir(file, visitor, stop);
			}
			return false;
		});
	}

	private static void acceptDir(File folder, FileSimpleVisitor visitor) {
		Queue<File> queue = new LinkedList<>();
		queue.offer(folder);
		ZReference stop = new ZReference();
		while (!stop.get() && !queue.isEmpty()) {
			File dir = queue.poll();
			dir.listFiles(file -> {
				if (!stop.get()) {
					if (file.isFile()) stop.set(visitor.accept(dir, file));
					else queue.offer(file);
				}
				return false;
			});
		}
	}

	public static void visit(File file, FileSimpleVisitor visitor) {
		visit(file, visitor, true);
	}

	@FunctionalInterface
	public interface FileSimpleVisitor {
		/** @return 是否停止访问 */
		boolean accept(File dir, File file);
	}
}
