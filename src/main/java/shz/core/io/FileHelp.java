/*
 * Static helpers for working with files. They turn a URL or class location into a File, search by
 * pattern through FileSearcher, read byte ranges, objects or text and write them back through
 * IOHelp and Serializer, and recursively delete or copy trees under an optional FileFilter. Every
 * write first passes through checkWriteFile so the parent directory exists, and copying to a
 * directory passes through checkCopyDir. The path helpers normalize separators to a single '/'.
 * The supplier methods turn a file or directory tree into a lazy, pull-based sequence of files or
 * lines, walking directories breadth-first and skipping entries the mapper maps to null.
 */
package shz.core.io;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToSupplier;
import shz.core.reference.LReference;
import shz.core.reference.ZReference;
import shz.core.serializable.Serializer;
import shz.core.structure.limiter.Limiter;
import shz.core.type.TypeHelp;

/**
 * 文件帮助类
 */
public final class FileHelp {
    // region 构造函数

    private FileHelp() {
        throw new IllegalStateException();
    }
    // endregion

    // region 路径转文件
    /**
     * 通过URL获取文件
     *
     * @param url url
     * @return 文件 {@link File}
     */
    public static File fromUrl(URL url) {
        if (url == null) {
            return null;
        }
        String protocol = url.getProtocol();
        // For a jar URL the path is itself a URL, e.g. file:/lib/app.jar!/a/B.class; cutting just
        // after ".jar" (idx + 4) leaves file:/lib/app.jar, which the recursive call turns into a
        // File.
        if ("jar".equals(protocol)) {
            String path = url.getPath();
            int idx = path.indexOf(".jar!");
            if (idx == -1) {
                return null;
            }
            try {
                return fromUrl(new URL(path.substring(0, idx + 4)));
            } catch (MalformedURLException e) {
                return null;
            }
        }
        // Any protocol other than jar or file gives null.
        return "file".equals(protocol) ? new File(decodePath(url.getPath())) : null;
    }

    static String decodePath(String path) {
        try {
            // A literal '+' is first escaped to %2B so that URLDecoder keeps it instead of turning
            // it into a space; if decoding fails, the raw path is returned.
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return path;
        }
    }

    /**
     * 通过Class获取文件
     *
     * @param cls class
     * @return 文件 {@link File}
     */
    public static File fromCls(Class<?> cls) {
        return fromUrl(TypeHelp.toUrl(cls));
    }

    /**
     * 获取file的顶层file
     *
     * @param file file
     * @return 顶层file {@link File}
     */
    public static File topFile(File file) {
        if (file == null) {
            return null;
        }
        // Walks getParentFile until it returns null; the walk is lexical, so the relative path
        // a/b/c yields a, and an absolute path yields its root.
        File parent = file;
        File cur;
        do {
            cur = parent;
        }
        while ((parent = cur.getParentFile()) != null);
        return cur;
    }

    /**
     * 按匹配模式查找一个文件
     *
     * @param pattern 匹配模式
     * @return 文件 {@link File}
     */
    public static File findFile(String pattern) {
        return new FileSearcher(pattern).search();
    }

    /**
     * 按匹配模式查找所有符合条件的文件
     *
     * @param pattern 匹配模式
     * @return 文件集 list
     */
    public static List<File> findFiles(String pattern) {
        return new FileSearcher(pattern).multiSearch();
    }
    // endregion

    // region 下载
    public static void read(File file, long offset, long size, OutputStream os) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw PRException.of(e);
        }
        try {
            // A negative offset is treated as 0. A size of 0 or less means everything from offset
            // to the end, and an offset past the end leaves size at or below 0, so nothing is
            // written.
            offset = Math.max(0, offset);
            FileChannel fc = fis.getChannel();
            if (size > 0) {
                // Size is capped at the bytes left after the offset; e.g. file 100, offset 10,
                // size 50 transfers 50 bytes starting at 10.
                size = Math.min(fc.size() - offset, size);
            } else {
                size = fc.size() - offset;
            }
            if (size > 0) {
                WritableByteChannel wbc = Channels.newChannel(os);
                fc.transferTo(offset, size, wbc);
                os.flush();
            }
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            // Both streams are closed here, including the caller's os, whether or not the transfer
            // succeeded.
            IOHelp.close(os);
            IOHelp.close(fis);
        }
    }

    public static void read(File file, OutputStream os) {
        // Offset 0 and size 0 copy the whole file.
        read(file, 0, 0, os);
    }
    // endregion

    // region 输出
    // region 二进制流下载
    public static void readBytes(File file, long offset, long size, Collection<byte[]> bytes) {
        // Each readBytes overload opens its own buffered stream on the file and passes it to
        // IOHelp.read with IOHelp.DEFAULT_DATA_SIZE.
        IOHelp.requireRead(IOHelp.read(IOHelp.newBufferedInputStream(file.toPath()), offset, size, IOHelp.DEFAULT_DATA_SIZE, bytes, null));
    }

    public static void readBytes(File file, long offset, long size, byte[] bytes, int dataOffset) {
        IOHelp.requireRead(IOHelp.read(IOHelp.newBufferedInputStream(file.toPath()), offset, size, IOHelp.DEFAULT_DATA_SIZE, bytes, dataOffset, null));
    }

    public static void readBytes(File file, byte[] bytes) {
        // Fills bytes from index 0, passing offset 0 and size 0 to the range overload.
        readBytes(file, 0, 0, bytes, 0);
    }

    public static byte[] readBytes(File file, long offset, long size) {
        return IOHelp.read(IOHelp.newBufferedInputStream(file.toPath()), offset, size, IOHelp.DEFAULT_DATA_SIZE, null);
    }

    public static byte[] readBytes(File file) {
        return readBytes(file, 0, 0);
    }
    // endregion

    // region 对象输出
    public static <T> T readObject(File file, long offset, long size) {
        // The selected range is read fully into memory and then handed to Serializer.deserialize;
        // the result is returned as whatever T the caller expects.
        return Serializer.deserialize(IOHelp.read(IOHelp.newBufferedInputStream(file.toPath()), offset, size, IOHelp.DEFAULT_DATA_SIZE, null));
    }

    public static <T> T readObject(File file) {
        return readObject(file, 0, 0);
    }
    // endregion

    // region 文本输出
    public static void readString(File file, Consumer<String> consumer) {
        IOHelp.read(IOHelp.newBufferedReader(file.toPath()), consumer);
    }

    public static void readString(File file, Collection<String> strings) {
        // The cast picks the Consumer<String> overload of IOHelp.read for the strings::add
        // reference, the same path that readString(File, Consumer) takes.
        IOHelp.read(IOHelp.newBufferedReader(file.toPath()), (Consumer<String>) strings::add);
    }

    public static String readString(File file) {
        // The whole text is collected in a StringWriter, so the file's content is held in memory.
        StringWriter sw = new StringWriter();
        IOHelp.read(IOHelp.newBufferedReader(file.toPath()), sw);
        return sw.toString();
    }
    // endregion
    // endregion

    // region 文件校验
    /**
     * 文件检验输出
     * - 校验文件的父目录, 父目录不存在时创建
     * - 父目录为空或无法创建且不存在时校验失败
     *
     * @param file 文件（输出到）
     * @return file {@link File}
     */
    public static File checkWriteFile(File file) {
        NullHelp.requireNonNull(file);
        File parentFile;
        // The condition given to NullHelp.requireNon is true when there is no parent, or when
        // mkdirs failed and the parent still does not exist. mkdirs returns false for a directory
        // that already exists, hence the exists check; e.g. new File("a.txt") has no parent, so it
        // fails.
        NullHelp.requireNon((parentFile = file.getParentFile()) == null || !parentFile.mkdirs() && !parentFile.exists());
        return file;
    }

    /**
     * 文件检验复制
     * - 如果文件存在, 则必须是目录, 否则创建目录; 目录无法创建时校验失败
     *
     * @param dir 文件（复制目标）
     * @return file {@link File}
     */
    public static File checkCopyDir(File dir) {
        NullHelp.requireNonNull(dir);
        if (dir.exists()) {
            // An existing path must be a directory; a missing one is created along with its
            // parents.
            NullHelp.requireNon(!dir.isDirectory());
        } else {
            NullHelp.requireNon(!dir.mkdirs());
        }
        return dir;
    }
    // endregion

    // region 文件关联
    public static File getDcf(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot;
        // The name is split at its first dot, so report.tar.gz becomes report-copy.tar.gz and
        // .bashrc becomes -copy.bashrc; directories and names without a dot get -copy appended.
        if (file.isDirectory() || (dot = name.indexOf('.')) == -1) {
            return new File(file.getParentFile(), name + "-copy");
        }
        return new File(file.getParentFile(), name.substring(0, dot) + "-copy" + name.substring(dot));
    }
    // endregion

    // region 输入
    // region 二进制输入
    public static void writeBytes(File file, Collection<byte[]> bytes) {
        IOHelp.write(IOHelp.newBufferedOutputStream(checkWriteFile(file).toPath()), bytes);
    }

    public static void writeBytes(File file, byte[] bytes) {
        IOHelp.write(IOHelp.newBufferedOutputStream(checkWriteFile(file).toPath()), bytes);
    }
    // endregion

    // region 文本输入
    public static void writeChars(File file, char[] chars) {
        IOHelp.write(IOHelp.newBufferedWriter(checkWriteFile(file).toPath()), chars);
    }

    public static void writeString(File file, Collection<String> strings) {
        IOHelp.write(IOHelp.newBufferedWriter(checkWriteFile(file).toPath()), strings);
    }
    // endregion

    // region 对象输入
    public static void writeObject(File file, Object data) {
        // The object is serialized to bytes first, then written through a DataOutputStream over
        // the buffered file stream.
        IOHelp.write(new DataOutputStream(IOHelp.newBufferedOutputStream(checkWriteFile(file).toPath())), Serializer.serialize(data));
    }
    // endregion
    // endregion

    // region 删除
    private static void deleteDir(File dir, FileFilter filter) {
        // listFiles is used only as a visitor, since its filter returns false. Entries the filter
        // rejects are left in place, along with everything under them.
        dir.listFiles(file -> {
            if (filter != null && !filter.accept(file)) {
                return false;
            }
            if (file.isFile()) {
                file.delete();
            } else {
                deleteDir(file, filter);
            }
            return false;
        });
        // The directory is removed only if nothing remains in it, so any rejected entry keeps all
        // of its ancestor directories.
        if (NullHelp.isEmpty(dir.list())) {
            dir.delete();
        }
    }

    public static void delete(File file, FileFilter filter) {
        // The filter is applied to the starting file itself as well as to each entry below it.
        if (file == null || (filter != null && !filter.accept(file))) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            deleteDir(file, filter);
        }
    }

    public static void delete(File file) {
        delete(file, null);
    }

    public static void deleteByPattern(String pattern, FileFilter filter) {
        // Only the first file that the pattern finds is deleted.
        File file = findFile(pattern);
        if (file != null) {
            delete(file, filter);
        }
    }

    public static void deleteByPattern(String pattern) {
        deleteByPattern(pattern, null);
    }

    public static void deleteByPattern(FileSearcher searcher, Limiter limiter, FileFilter filter) {
        // Unlike the pattern-string overloads, this deletes every match the searcher returns under
        // the given limiter.
        List<File> files = searcher.multiSearch(limiter);
        if (NullHelp.nonEmpty(files)) {
            files.forEach(file -> FileHelp.delete(file, filter));
        }
    }

    public static void deleteByPattern(FileSearcher searcher, Limiter limiter) {
        deleteByPattern(searcher, limiter, null);
    }
    // endregion

    // region 复制
    private static void copyFile(File src, File des) {
        // Copies the bytes of src into des through buffered streams and IOHelp.read.
        IOHelp.read(IOHelp.newBufferedInputStream(src.toPath()), IOHelp.newBufferedOutputStream(des.toPath()));
    }

    private static void copyDir(File src, File des, FileFilter filter) {
        src.listFiles(file -> {
            if (filter != null && !filter.accept(file)) {
                return false;
            }
            File desFile = new File(des, file.getName());
            if (file.isFile()) {
                copyFile(file, desFile);
            } else if (desFile.mkdirs() || desFile.exists()) {
                copyDir(file, desFile, filter);
            }
            return false;
        });
    }

    public static void copy(File src, File des, FileFilter filter) {
        // Nothing happens when either file is null or when the filter rejects src.
        if (src == null || des == null || (filter != null && !filter.accept(src))) {
            return;
        }
        if (src.isFile()) {
            // A file copy needs only its parent directory to exist, while a directory copy needs
            // des to be, or to become, a directory.
            copyFile(src, checkWriteFile(des));
        } else {
            copyDir(src, checkCopyDir(des), filter);
        }
    }

    public static void copy(File src, File des) {
        copy(src, des, null);
    }

    public static void copy(File src, FileFilter filter) {
        // Copies next to the source under the name from getDcf, e.g. a.txt to a-copy.txt.
        copy(src, getDcf(src), filter);
    }

    public static void copy(File src) {
        copy(src, getDcf(src), null);
    }
    // endregion

    // region 工具
    public static String formatPath(String path) {
        // Blank input is returned as is.
        if (NullHelp.isBlank(path)) {
            return path;
        }
        StringBuilder sb = new StringBuilder(path.length());
        append(sb, path);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String path) {
        // mark is true at the start and after any non-separator, so the first slash or backslash
        // of a run writes one '/' and the rest are dropped; e.g. a\\b//c gives a/b/c and //x gives
        // /x.
        boolean mark = true;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '/' || c == '\\') {
                if (mark) {
                    sb.append('/');
                    mark = false;
                }
            } else {
                sb.append(c);
                mark = true;
            }
        }
    }

    public static String jointPath(String prefix, String path) {
        if (NullHelp.isBlank(prefix)) {
            return formatPath(path);
        }
        if (NullHelp.isBlank(path)) {
            return formatPath(prefix);
        }
        // The capacity allows for one added separator between the two parts.
        StringBuilder sb = new StringBuilder(prefix.length() + path.length() + 1);
        append(sb, prefix);
        char c = path.charAt(0);
        // Exactly one '/' must join the parts. If prefix already ends with '/' and path starts
        // with a separator, that trailing '/' is dropped and path's own separator supplies it; if
        // neither has one, '/' is added. E.g. a/ + /b and a + b both give a/b.
        if (sb.charAt(sb.length() - 1) == '/') {
            if (c == '/' || c == '\\') {
                sb.deleteCharAt(sb.length() - 1);
            }
        } else if (c != '/' && c != '\\') {
            sb.append('/');
        }
        append(sb, path);
        return sb.toString();
    }
    // endregion

    // region 供给消费
    public static <E> Supplier<E> supplierByFile(File file, SupplierByFile<? extends E> mapper) {
        // A null or missing file gives ToSupplier.empty().
        if (file == null || !file.exists()) {
            return ToSupplier.empty();
        }
        // stop is set once the supplier is done, after which every call returns null at once.
        ZReference stop = new ZReference();
        if (file.isFile()) {
            // A single file yields the mapper's result once, with its parent as dir; that result
            // may be null, and later calls return null.
            return () -> {
                if (stop.get()) {
                    return null;
                }
                stop.set(true);
                return mapper.apply(file.getParentFile(), file);
            };
        }
        // dirReference holds the directory listed last. The next directory is listed only when the
        // file queue is empty, so dirReference is always the parent of the file being mapped.
        LReference<File> dirReference = new LReference<>();
        Queue<File> dirQueue = new LinkedList<>();
        dirQueue.offer(file);
        Queue<File> fileQueue = new LinkedList<>();
        return () -> {
            if (stop.get()) {
                return null;
            }
            // Each call keeps polling until the mapper returns a non-null value, so a null result
            // skips that file; the walk is breadth-first, starting at the given directory.
            for (File pollFile; ; ) {
                if ((pollFile = fileQueue.poll()) == null) {
                    File pollDir = dirQueue.poll();
                    // With no files and no directories left, the walk is over.
                    if (pollDir == null) {
                        stop.set(true);
                        return null;
                    }
                    dirReference.set(pollDir);
                    // The listFiles filter only sorts entries into the two queues and collects
                    // nothing.
                    pollDir.listFiles(f -> {
                        if (f.isFile()) {
                            fileQueue.offer(f);
                        } else {
                            dirQueue.offer(f);
                        }
                        return false;
                    });
                } else {
                    E e = mapper.apply(dirReference.get(), pollFile);
                    if (e != null) {
                        return e;
                    }
                }
            }
        };
    }

    public static Supplier<File> supplierByFile(File file) {
        // Yields every regular file under file, or file itself if it is a regular file.
        return supplierByFile(file, (dir, f) -> f);
    }

    public static <E> Supplier<E> supplierByLine(File file, SupplierByLine<? extends E> mapper) {
        if (file == null || !file.exists()) {
            return ToSupplier.empty();
        }
        ZReference stop = new ZReference();
        if (file.isFile()) {
            // The shared stop flag is handed to the line supplier, and each call skips lines the
            // mapper maps to null until it gets a non-null result or reaches the end of the file.
            Supplier<String> supplier = ToSupplier.normal(IOHelp.newBufferedReader(file.toPath()), Function.identity(), stop);
            File dir = file.getParentFile();
            return () -> {
                if (stop.get()) {
                    return null;
                }
                for (String line; ; ) {
                    if ((line = supplier.get()) == null) {
                        return null;
                    }
                    E e = mapper.apply(dir, file, line);
                    if (e != null) {
                        return e;
                    }
                }
            };
        }
        LReference<File> dirReference = new LReference<>();
        LReference<File> fileReference = new LReference<>();
        Queue<File> dirQueue = new LinkedList<>();
        dirQueue.offer(file);
        Queue<File> fileQueue = new LinkedList<>();
        // supplierReference holds the line supplier of the file currently being read, and is null
        // when the next file must be opened; fileReference and dirReference name that file and its
        // directory for the mapper.
        LReference<Supplier<String>> supplierReference = new LReference<>();
        return () -> {
            if (stop.get()) {
                return null;
            }
            Supplier<String> supplier;
            for (File pollFile; ; ) {
                if ((supplier = supplierReference.get()) == null) {
                    if ((pollFile = fileQueue.poll()) == null) {
                        File pollDir = dirQueue.poll();
                        if (pollDir == null) {
                            stop.set(true);
                            return null;
                        }
                        dirReference.set(pollDir);
                        pollDir.listFiles(f -> {
                            if (f.isFile()) {
                                fileQueue.offer(f);
                            } else {
                                dirQueue.offer(f);
                            }
                            return false;
                        });
                        // After listing a directory, the loop goes back to poll the file queue it
                        // may have filled.
                        continue;
                    }
                    fileReference.set(pollFile);
                    // Each file's line supplier gets a fresh ZReference, separate from the stop
                    // flag of the walk.
                    supplierReference.set(supplier = ToSupplier.normal(IOHelp.newBufferedReader(pollFile.toPath()), Function.identity(), new ZReference()));
                }
                String line;
                if ((line = supplier.get()) != null) {
                    E e = mapper.apply(dirReference.get(), fileReference.get(), line);
                    if (e != null) {
                        return e;
                    }
                } else {
                    // 当前文件已读完, 切换到下一个文件
                    supplierReference.set(null);
                }
            }
        };
    }

    public static Supplier<String> supplierByLine(File file) {
        // Yields every line of file, or of every regular file under it, with nothing filtered out.
        return supplierByLine(file, (dir, f, l) -> l);
    }

    /**
     * Maps a file and the directory it was listed from to a result; returning null skips that
     * file.
     */
    @FunctionalInterface
    public interface SupplierByFile<E> {
        E apply(File dir, File file);
    }

    /**
     * Maps one line, along with its file and directory, to a result; returning null skips that
     * line.
     */
    @FunctionalInterface
    public interface SupplierByLine<E> {
        E apply(File dir, File file, String line);
    }
    // endregion
}
