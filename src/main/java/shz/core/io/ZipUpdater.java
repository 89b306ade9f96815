/*
 * Rewrites a ZIP archive in place. The original is moved to a temporary path, and its entries are
 * streamed back into a new archive at the original path. Extra entries can then be appended.
 * Subclasses override filter to drop, copy or rewrite each entry through modify, and supplier to
 * yield new entries; zis, zos and entry change how streams and entries are built. update runs the
 * copy pass and then the append pass on one open output stream, and a failure in either pass puts
 * the moved original back.
 */
package shz.core.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardOpenOption;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import shz.core.NullHelp;
import shz.core.PRException;

/**
 * Zip更新器
 */
public class ZipUpdater {
    /**
     * 过滤状态
     */
    public enum State {
        IGNORE,     // 忽略条目
        RETAIN,     // 保留条目
        MODIFY      // 修改条目
    }

    /**
     * 过滤条目
     *
     * @param entry 条目
     * @return 状态
     */
    protected State filter(final ZipEntry entry) {
        // The default keeps every entry, so a bare instance only rebuilds the archive.
        return State.RETAIN;
    }

    /**
     * 修改保留的原条目,可返回新的内容以更新
     *
     * @param entry 原有条目
     * @param is    原有输入流
     * @return 新的输入流
     */
    protected InputStream modify(final ZipEntry entry, final InputStream is) {
        // Receives the entry's whole content already buffered in memory. The default returns it
        // unchanged, and returning null leaves the entry out of the new archive.
        return is;
    }

    /**
     * 提供者
     *
     * @return 条目
     */
    protected Supplier<Entry> supplier() {
        // A null supplier skips the append pass; otherwise get is called until it returns null.
        return null;
    }

    /**
     * 条目
     */
    protected static final class Entry {
        /**
         * An entry with a blank name or a null stream is skipped during the append pass.
         */
        private final String name;
        private final InputStream is;

        public Entry(String name, InputStream is) {
            this.name = name;
            this.is = is;
        }
    }

    /**
     * 更新
     *
     * @param file ZIP文件
     */
    public final void update(final File file) {
        if (file == null) {
            return;
        }
        File tempFile;
        try {
            // Used only to get a unique temporary path, with the archive's name as prefix.
            // File.createTempFile rejects a prefix shorter than three characters with
            // IllegalArgumentException.
            tempFile = File.createTempFile(file.getName(), null);
        } catch (IOException e) {
            throw PRException.of(e);
        }
        // Deleted again so the original can be renamed onto this path, since File.renameTo may
        // fail when the target already exists.
        FileHelp.delete(tempFile);
        NullHelp.requireNon(!file.renameTo(tempFile));

        boolean copied = false;
        ZipInputStream zis = null;
        ZipOutputStream zos = null;
        try {
            // The moved original is deleted once the update has succeeded; otherwise it is moved
            // back.
            zis = zis(tempFile);
            zos = zos(file);

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                final State state = filter(entry);
                if (state == State.IGNORE) {
                    continue;
                }

                if (state == State.RETAIN) { // 保留
                    // Only the name is carried into a fresh entry from entry(), so the original
                    // entry's time, comment and other metadata are not copied.
                    zos.putNextEntry(entry(entry.getName()));
                    IOHelp.read(
                            zis,
                            zos,
                            IOHelp.DEFAULT_DATA_SIZE,
                            null,
                            (in, out) -> {
                                try {
                                    out.closeEntry();
                                } catch (IOException e) {
                                    throw PRException.of(e);
                                }
                            }
                    );
                } else { // 修改
                    // The entry is read fully into a byte array before modify sees it, so memory
                    // use grows with the entry's size.
                    final InputStream is = modify(entry, new ByteArrayInputStream(IOHelp.read(zis, IOHelp.DEFAULT_DATA_SIZE, in -> {
                    })));
                    if (is != null) {
                        zos.putNextEntry(entry(entry.getName()));
                        IOHelp.read(
                                is,
                                zos,
                                IOHelp.DEFAULT_DATA_SIZE,
                                null,
                                (in, out) -> {
                                    try {
                                        out.closeEntry();
                                    } catch (IOException e) {
                                        throw PRException.of(e);
                                    } finally {
                                        IOHelp.close(in);
                                    }
                                }
                        );
                    }
                }
            }
            // Set only after every entry has been copied. The output stream deliberately stays
            // open for the append pass; if this line is not reached, the finally block closes it
            // and restores the original.
            copied = true;
        } catch (IOException e) {
            IOHelp.close(zos);
            throw PRException.of(e);
        } finally {
            IOHelp.close(zis);
            if (!copied) {
                IOHelp.close(zos);
                restore(file, tempFile);
            }
        }
        boolean added = false;
        try {
            // 添加
            final Supplier<Entry> supplier = supplier();
            Entry ent;
            if (supplier != null) {
                while ((ent = supplier.get()) != null) {
                    if (NullHelp.isBlank(ent.name) || ent.is == null) {
                        continue;
                    }
                    // Appended names are not checked against copied ones. ZipOutputStream rejects
                    // a duplicate name with a ZipException, which is an IOException and so leads
                    // to a restore.
                    zos.putNextEntry(entry(ent.name));
                    IOHelp.read(
                            ent.is,
                            zos,
                            IOHelp.DEFAULT_DATA_SIZE,
                            null,
                            (in, out) -> {
                                try {
                                    out.closeEntry();
                                } catch (IOException e) {
                                    throw PRException.of(e);
                                } finally {
                                    IOHelp.close(in);
                                }
                            }
                    );
                }
            }
            // Closed explicitly inside the try, so an error while finishing the archive is caught
            // and triggers a restore; added turns true only after this succeeds.
            zos.close();
            added = true;
        } catch (IOException e) {
            throw PRException.of(e);
        } finally {
            IOHelp.close(zos);
            if (added) {
                FileHelp.delete(tempFile);
            } else {
                restore(file, tempFile);
            }
        }
    }

    /**
     * Deletes whatever was written at the original path, then moves the saved original back onto
     * it.
     */
    private static void restore(final File file, final File tempFile) {
        file.delete();
        tempFile.renameTo(file);
    }

    /**
     * ZIP输入流
     *
     * @param file 文件
     * @return 输入流
     */
    protected ZipInputStream zis(final File file) {
        // Opens the moved original for reading; override this to change how the source is opened.
        return IOHelp.newZipInputStream(
                file.toPath(),
                StandardOpenOption.READ
        );
    }

    /**
     * ZIP输出流
     *
     * @param file 文件
     * @return 输出流
     */
    protected ZipOutputStream zos(final File file) {
        return IOHelp.newZipOutputStream(
                file.toPath()
        );
    }

    /**
     * 生成条目
     *
     * @param name 条目名称
     * @return 条目
     */
    protected ZipEntry entry(final String name) {
        // Builds every entry that update writes, copied and appended alike, from a name alone;
        // override it to set method, time or comment.
        return new ZipEntry(name);
    }
}
