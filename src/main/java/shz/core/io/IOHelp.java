/*
 * Static helpers that open, copy, read and write byte and character streams, and rethrow I/O
 * failures as the unchecked PRException. Factory overloads wrap an InputStream, OutputStream,
 * Reader, Writer or Path in a buffered, zip or jar stream. They reuse the argument when it already
 * has that type, and otherwise fill in UTF-8, the default sizes and the default open options. The
 * read and write families loop over a source in chunks, lines or supplied items and pass each
 * piece to a callback or target. They then flush the target and, in a finally block, release both
 * sides either with close or with a caller-supplied action f that replaces it. The long-returning
 * byte copies report failure by returning a position, while the character, line and write methods
 * throw PRException; the byte[]-returning read turns a nonzero status into an exception through
 * requireRead.
 */
package shz.core.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import shz.core.PRException;
import shz.core.function.CharsVisitor;
import shz.core.msg.ClientFailureMsg;
import shz.core.reference.IReference;
import shz.core.tag.zxx.ZBTag;
import shz.core.tag.zxx.ZCTag;
import shz.core.tag.zxx.ZLTag;

public final class IOHelp {
    /**
     * Throws so that the class cannot be instantiated, even through reflection; every member is
     * static.
     */
    private IOHelp() {
        throw new IllegalStateException();
    }

    // 默认缓冲大小
    public static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * Chunk length for the copy and read loops when the caller gives no dataSize;
     * DEFAULT_BUFFER_SIZE instead sizes the buffered wrappers and the writeChars batch.
     */
    public static final int DEFAULT_DATA_SIZE = 1024;

    // flush
    public static void flush(Flushable flushable) {
        // A null argument is ignored and any IOException from flush is swallowed, so a failing
        // flush can never interrupt the finally blocks that call this.
        if (flushable != null)
            try {
                flushable.flush();
            } catch (IOException ignored) {
            }
    }

    /**
     * Flushes in argument order; a failure on f1 does not stop f2, because each call swallows its
     * own exception.
     */
    public static void flush(Flushable f1, Flushable f2) {
        flush(f1);
        flush(f2);
    }

    // closeable
    public static void close(AutoCloseable autoCloseable) {
        // Catches Exception rather than IOException because AutoCloseable.close may throw any
        // checked exception; null is skipped.
        if (autoCloseable != null)
            try {
                autoCloseable.close();
            } catch (Exception ignored) {
            }
    }

    /**
     * Closes a1 before a2. The copy methods pass the target first, so the output side is released
     * before the source.
     */
    public static void close(AutoCloseable a1, AutoCloseable a2) {
        close(a1);
        close(a2);
    }

    public static void close(AutoCloseable a1, AutoCloseable a2, AutoCloseable a3) {
        close(a1);
        close(a2);
        close(a3);
    }

    // stream
    public static final OpenOption[] DEFAULT_READ_OPTIONS = {StandardOpenOption.READ};
    /**
     * The write default creates a missing file and truncates an existing one, so writing to a Path
     * replaces its content rather than appending to it.
     */
    public static final OpenOption[] DEFAULT_WRITE_OPTIONS = {StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE};

    /**
     * Returns is itself when it is already a BufferedInputStream, and size is then ignored;
     * otherwise it wraps is with a buffer of size bytes.
     */
    public static BufferedInputStream newBufferedInputStream(InputStream is, int size) {
        return is instanceof BufferedInputStream ? (BufferedInputStream) is : new BufferedInputStream(is, size);
    }

    public static BufferedInputStream newBufferedInputStream(InputStream is) {
        return newBufferedInputStream(is, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Opens the file with the given options and wraps it. The IOException from opening is rethrown
     * as PRException, which must be unchecked because no throws clause is declared.
     */
    public static BufferedInputStream newBufferedInputStream(Path path, int size, OpenOption... options) {
        try {
            return newBufferedInputStream(Files.newInputStream(path, options), size);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedInputStream newBufferedInputStream(Path path, int size) {
        return newBufferedInputStream(path, size, DEFAULT_READ_OPTIONS);
    }

    /**
     * An empty options array makes Files.newInputStream open the file for reading, the same as
     * DEFAULT_READ_OPTIONS.
     */
    public static BufferedInputStream newBufferedInputStream(Path path, OpenOption... options) {
        return newBufferedInputStream(path, DEFAULT_BUFFER_SIZE, options);
    }

    public static BufferedInputStream newBufferedInputStream(Path path) {
        return newBufferedInputStream(path, DEFAULT_BUFFER_SIZE, DEFAULT_READ_OPTIONS);
    }

    /**
     * Reuses an existing BufferedOutputStream and ignores size in that case; otherwise nothing
     * reaches os until the buffer fills or is flushed.
     */
    public static BufferedOutputStream newBufferedOutputStream(OutputStream os, int size) {
        return os instanceof BufferedOutputStream ? (BufferedOutputStream) os : new BufferedOutputStream(os, size);
    }

    public static BufferedOutputStream newBufferedOutputStream(OutputStream os) {
        return newBufferedOutputStream(os, DEFAULT_BUFFER_SIZE);
    }

    /**
     * An empty options array makes Files.newOutputStream use its own defaults of create, truncate
     * and write, so it matches DEFAULT_WRITE_OPTIONS.
     */
    public static BufferedOutputStream newBufferedOutputStream(Path path, int size, OpenOption... options) {
        try {
            return newBufferedOutputStream(Files.newOutputStream(path, options), size);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedOutputStream newBufferedOutputStream(Path path, int size) {
        return newBufferedOutputStream(path, size, DEFAULT_WRITE_OPTIONS);
    }

    public static BufferedOutputStream newBufferedOutputStream(Path path, OpenOption... options) {
        return newBufferedOutputStream(path, DEFAULT_BUFFER_SIZE, options);
    }

    public static BufferedOutputStream newBufferedOutputStream(Path path) {
        return newBufferedOutputStream(path, DEFAULT_BUFFER_SIZE, DEFAULT_WRITE_OPTIONS);
    }

    // reader
    public static BufferedReader newBufferedReader(InputStream is, Charset charset, int size) {
        // Always builds a new decoding reader over is, even when is is already buffered; charset
        // turns the bytes into chars.
        return new BufferedReader(new InputStreamReader(is, charset), size);
    }

    public static BufferedReader newBufferedReader(InputStream is, Charset charset) {
        return newBufferedReader(is, charset, DEFAULT_BUFFER_SIZE);
    }

    /**
     * UTF-8 is the charset whenever none is given, here and in every other reader, writer and zip
     * factory.
     */
    public static BufferedReader newBufferedReader(InputStream is, int size) {
        return newBufferedReader(is, StandardCharsets.UTF_8, size);
    }

    public static BufferedReader newBufferedReader(InputStream is) {
        return newBufferedReader(is, StandardCharsets.UTF_8, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reuses an existing BufferedReader, ignoring size; any other Reader gets a fresh buffer.
     */
    public static BufferedReader newBufferedReader(Reader reader, int size) {
        return reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader, size);
    }

    public static BufferedReader newBufferedReader(Reader reader) {
        return newBufferedReader(reader, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Files.newBufferedReader picks its own buffer size, so the Path overloads take no size
     * argument.
     */
    public static BufferedReader newBufferedReader(Path path, Charset charset) {
        try {
            return Files.newBufferedReader(path, charset);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedReader newBufferedReader(Path path) {
        return newBufferedReader(path, StandardCharsets.UTF_8);
    }

    // writer
    public static BufferedWriter newBufferedWriter(OutputStream os, Charset charset, int size) {
        // Stacks an encoding writer under a buffer of size chars; output reaches os only on a full
        // buffer, flush or close.
        return new BufferedWriter(new OutputStreamWriter(os, charset), size);
    }

    public static BufferedWriter newBufferedWriter(OutputStream os, Charset charset) {
        return newBufferedWriter(os, charset, DEFAULT_BUFFER_SIZE);
    }

    public static BufferedWriter newBufferedWriter(OutputStream os, int size) {
        return newBufferedWriter(os, StandardCharsets.UTF_8, size);
    }

    public static BufferedWriter newBufferedWriter(OutputStream os) {
        return newBufferedWriter(os, StandardCharsets.UTF_8, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reuses an existing BufferedWriter, ignoring size.
     */
    public static BufferedWriter newBufferedWriter(Writer writer, int size) {
        return writer instanceof BufferedWriter ? (BufferedWriter) writer : new BufferedWriter(writer, size);
    }

    public static BufferedWriter newBufferedWriter(Writer writer) {
        return newBufferedWriter(writer, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Files.newBufferedWriter with an empty options array also creates or truncates, so every Path
     * writer replaces the file unless other options are passed.
     */
    public static BufferedWriter newBufferedWriter(Path path, Charset charset, OpenOption... options) {
        try {
            return Files.newBufferedWriter(path, charset, options);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static BufferedWriter newBufferedWriter(Path path, Charset charset) {
        return newBufferedWriter(path, charset, DEFAULT_WRITE_OPTIONS);
    }

    public static BufferedWriter newBufferedWriter(Path path, OpenOption... options) {
        return newBufferedWriter(path, StandardCharsets.UTF_8, options);
    }

    public static BufferedWriter newBufferedWriter(Path path) {
        return newBufferedWriter(path, StandardCharsets.UTF_8, DEFAULT_WRITE_OPTIONS);
    }

    // zip
    public static ZipInputStream newZipInputStream(InputStream is, Charset charset) {
        // charset decodes entry names; an existing ZipInputStream is returned as is and keeps the
        // charset it was built with.
        return is instanceof ZipInputStream ? (ZipInputStream) is : new ZipInputStream(is, charset);
    }

    public static ZipInputStream newZipInputStream(InputStream is) {
        return newZipInputStream(is, StandardCharsets.UTF_8);
    }

    public static ZipInputStream newZipInputStream(Path path, Charset charset, OpenOption... options) {
        try {
            return newZipInputStream(Files.newInputStream(path, options), charset);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static ZipInputStream newZipInputStream(Path path, Charset charset) {
        return newZipInputStream(path, charset, DEFAULT_READ_OPTIONS);
    }

    public static ZipInputStream newZipInputStream(Path path, OpenOption... options) {
        return newZipInputStream(path, StandardCharsets.UTF_8, options);
    }

    public static ZipInputStream newZipInputStream(Path path) {
        return newZipInputStream(path, StandardCharsets.UTF_8, DEFAULT_READ_OPTIONS);
    }

    public static ZipOutputStream newZipOutputStream(OutputStream os, Charset charset) {
        // charset encodes entry names and comments; an existing ZipOutputStream is returned
        // unchanged.
        return os instanceof ZipOutputStream ? (ZipOutputStream) os : new ZipOutputStream(os, charset);
    }

    public static ZipOutputStream newZipOutputStream(OutputStream os) {
        return newZipOutputStream(os, StandardCharsets.UTF_8);
    }

    public static ZipOutputStream newZipOutputStream(Path path, Charset charset, OpenOption... options) {
        try {
            return newZipOutputStream(Files.newOutputStream(path, options), charset);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static ZipOutputStream newZipOutputStream(Path path, Charset charset) {
        return newZipOutputStream(path, charset, DEFAULT_WRITE_OPTIONS);
    }

    public static ZipOutputStream newZipOutputStream(Path path, OpenOption... options) {
        return newZipOutputStream(path, StandardCharsets.UTF_8, options);
    }

    public static ZipOutputStream newZipOutputStream(Path path) {
        return newZipOutputStream(path, StandardCharsets.UTF_8, DEFAULT_WRITE_OPTIONS);
    }

    // jar
    public static JarInputStream newJarInputStream(InputStream is, boolean verify) {
        try {
            // The JarInputStream constructor reads ahead to find the manifest, which is why it can
            // throw IOException here; verify controls the checking of signed entries.
            return is instanceof JarInputStream ? (JarInputStream) is : new JarInputStream(is, verify);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    /**
     * Defaults to verifying signatures, as do the Path overloads that take no flag.
     */
    public static JarInputStream newJarInputStream(InputStream is) {
        return newJarInputStream(is, true);
    }

    public static JarInputStream newJarInputStream(Path path, boolean verify, OpenOption... options) {
        try {
            return newJarInputStream(Files.newInputStream(path, options), verify);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static JarInputStream newJarInputStream(Path path, boolean verify) {
        return newJarInputStream(path, verify, DEFAULT_READ_OPTIONS);
    }

    public static JarInputStream newJarInputStream(Path path, OpenOption... options) {
        return newJarInputStream(path, true, options);
    }

    public static JarInputStream newJarInputStream(Path path) {
        return newJarInputStream(path, true, DEFAULT_READ_OPTIONS);
    }

    public static JarOutputStream newJarOutputStream(OutputStream os, Manifest man) {
        try {
            // A null manifest selects the constructor that writes no manifest entry. An existing
            // JarOutputStream is returned and man is ignored.
            return os instanceof JarOutputStream ? (JarOutputStream) os : man != null ? new JarOutputStream(os, man) : new JarOutputStream(os);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static JarOutputStream newJarOutputStream(OutputStream os) {
        return newJarOutputStream(os, null);
    }

    public static JarOutputStream newJarOutputStream(Path path, Manifest man, OpenOption... options) {
        try {
            return newJarOutputStream(Files.newOutputStream(path, options), man);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    public static JarOutputStream newJarOutputStream(Path path, Manifest man) {
        return newJarOutputStream(path, man, DEFAULT_WRITE_OPTIONS);
    }

    /**
     * Passes a null manifest, so the jar gets no manifest entry.
     */
    public static JarOutputStream newJarOutputStream(Path path, OpenOption... options) {
        return newJarOutputStream(path, null, options);
    }

    public static JarOutputStream newJarOutputStream(Path path) {
        return newJarOutputStream(path, null, DEFAULT_WRITE_OPTIONS);
    }

    // read
    public static <I extends InputStream, O extends OutputStream> long read(
            I i, long offset, long size,
            O o,
            int dataSize,
            Consumer<byte[]> update,
            BiConsumer<I, O> f) {
        // Copies bytes from i to o and/or update, starting offset bytes in and stopping after size
        // bytes when size is positive, otherwise at end of stream. It returns 0 when it finishes.
        // On an exception it returns the position reached (the skipped offset plus the bytes
        // copied), or -1 when that is 0. For example, offset 100 and a failure after 512 copied
        // bytes return 612. A negative offset is treated as 0.
        offset = Math.max(offset, 0);
        int len = 0;
        try {
            // If skip moves fewer bytes than asked, as on a stream shorter than offset, the method
            // returns 0 without copying; the finally block still releases both streams.
            if (offset > 0) {
                long skip = i.skip(offset);
                if (skip < offset) return 0;
            }
            // dataSize must be positive: size % 0 throws, and a zero-length buffer makes read
            // return 0 forever in the unbounded loop.
            byte[] buffer = new byte[dataSize];
            // With a positive size, the method reads at most dataSize bytes at a time until
            // size - size % dataSize bytes are copied, then reads the remainder. For example, size
            // 2500 and dataSize 1024 copy 2048 bytes in reads of up to 1024, then 452 more.
            if (size > 0) {
                // n counts the bytes still owed to the whole-chunk phase. A short read just
                // shrinks n by len, so reads of up to dataSize repeat until n reaches 0 or end of
                // stream sets len to -1.
                for (long n = size - size % dataSize; n > 0; n -= len) {
                    if ((len = i.read(buffer, 0, (int) Math.min(n, dataSize))) == -1) {
                        break;
                    }
                    // With no update, o must be non-null. With update but no o, only the callback
                    // sees the data; with both, update sees the chunk before it is written. update
                    // gets the whole shared buffer array without len, so only its first len bytes
                    // come from this read.
                    if (update == null) o.write(buffer, 0, len);
                    else if (o == null) update.accept(buffer);
                    else {
                        update.accept(buffer);
                        o.write(buffer, 0, len);
                    }
                    // offset now holds the absolute stream position, which is used only for the
                    // error result.
                    offset += len;
                }
                // This remainder phase runs only if the first phase did not end at end of stream,
                // which leaves len at -1. When size is below dataSize the first loop never runs
                // and len is still 0, so size 300 with dataSize 1024 reads just these 300 bytes.
                for (long r = size % dataSize; len >= 0 && r > 0 && (len = i.read(buffer, 0, (int) r)) != -1; r -= len) {
                    if (update == null) o.write(buffer, 0, len);
                    else if (o == null) update.accept(buffer);
                    else {
                        update.accept(buffer);
                        o.write(buffer, 0, len);
                    }
                    offset += len;
                }
            } else {
                // Without a positive size, the whole rest of the stream is copied in reads of up
                // to dataSize bytes.
                while ((len = i.read(buffer)) != -1) {
                    if (update == null) o.write(buffer, 0, len);
                    else if (o == null) update.accept(buffer);
                    else {
                        update.accept(buffer);
                        o.write(buffer, 0, len);
                    }
                    offset += len;
                }
            }
            // flush swallows its own errors, so a failing flush does not change the 0 result.
            flush(o);
        } catch (Exception ignored) {
            // Failures are reported by value, not thrown; callers that need an exception pass the
            // result to requireRead.
            return offset == 0 ? -1 : offset;
        } finally {
            try {
                // f replaces the default close of o and then i, so a caller can keep either stream
                // open; anything f throws is swallowed.
                if (f == null) close(o, i);
                else f.accept(i, o);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static <I extends InputStream, O extends OutputStream> long read(
            I i,
            O o,
            int dataSize,
            Consumer<byte[]> update,
            BiConsumer<I, O> f) {
        // size 0 selects the copy-to-end branch.
        return read(i, 0, 0, o, dataSize, update, f);
    }

    public static <I extends InputStream, O extends OutputStream> long read(I i, O o) {
        return read(i, o, DEFAULT_DATA_SIZE, null, null);
    }

    public static <R extends Reader, W extends Writer> void read(
            R r, W w,
            int dataSize,
            Consumer<char[]> update,
            BiConsumer<R, W> f) {
        // Char counterpart of the byte copy, without offset or size. Unlike the byte copy,
        // failures are thrown as PRException once the finally block has released both sides.
        try {
            char[] buffer = new char[dataSize];
            int len;
            while ((len = r.read(buffer)) != -1) {
                // The same three cases as the byte copy: w alone, update alone, or update then w.
                // update gets the full char array without the count.
                if (update == null) w.write(buffer, 0, len);
                else if (w == null) update.accept(buffer);
                else {
                    update.accept(buffer);
                    w.write(buffer, 0, len);
                }
            }
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w, r);
                else f.accept(r, w);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The parameters are plain Reader and Writer, so a call with a BufferedReader and a
     * BufferedWriter resolves to the more specific line-based overload instead of this one.
     */
    public static <R extends Reader, W extends Writer> void read(R r, W w) {
        read(r, w, DEFAULT_DATA_SIZE, null, null);
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(
            BR br, BW bw,
            Function<String, String> update,
            BiConsumer<BR, BW> f) {
        // Copies line by line: readLine strips the terminators and newLine writes the platform
        // separator, so output line endings follow the platform and the last line is always
        // terminated.
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // A null update copies lines unchanged and needs bw. With a writer, each line is
                // replaced by update's result. With no writer, update is called only for its
                // effect, and a null result stops reading.
                if (update == null) {
                    bw.write(line);
                    bw.newLine();
                } else if (bw != null) {
                    bw.write(update.apply(line));
                    bw.newLine();
                } else if (update.apply(line) == null) {
                    break;
                }
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw, br);
                else f.accept(br, bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(BR br, BW bw) {
        // The cast selects the Function overload; a bare null would also match the BiConsumer and
        // BiPredicate overloads and would not compile.
        read(br, bw, (Function<String, String>) null, null);
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(
            BR br, BW bw,
            BiConsumer<String, BW> update,
            BiConsumer<BR, BW> f) {
        // The callback decides what to write and the method adds no separator. bw may be null when
        // the callback does not use it, because flush and close skip null.
        try {
            String line;
            while ((line = br.readLine()) != null) {
                update.accept(line, bw);
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw, br);
                else f.accept(br, bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(
            BR br, BW bw,
            BiConsumer<String, BW> update) {
        read(br, bw, update, null);
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(
            BR br, BW bw,
            BiPredicate<String, BW> update,
            BiConsumer<BR, BW> f) {
        // Stops at the first line for which the predicate returns true. That line has already gone
        // through the predicate; the unread rest of the input is still released in the finally
        // block.
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (update.test(line, bw)) {
                    break;
                }
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw, br);
                else f.accept(br, bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BR extends BufferedReader, BW extends BufferedWriter> void read(
            BR br, BW bw,
            BiPredicate<String, BW> update) {
        read(br, bw, update, null);
    }

    // consumer
    public static <I extends InputStream> long read(
            I i, long offset, long size,
            BiConsumer<byte[], Integer> consumer,
            int dataSize,
            Consumer<I> f) {
        // Uses the same skip, chunking and status rules as the stream-to-stream copy, but each
        // chunk goes to consumer with its length and nothing is flushed; f, or close, releases
        // only i.
        offset = Math.max(offset, 0);
        int len = 0;
        try {
            if (offset > 0) {
                long skip = i.skip(offset);
                if (skip < offset) return 0;
            }
            byte[] buffer = new byte[dataSize];
            if (size > 0) {
                for (long n = size - size % dataSize; n > 0; n -= len) {
                    if ((len = i.read(buffer, 0, (int) Math.min(n, dataSize))) == -1) {
                        break;
                    }
                    // consumer must finish with the array before it returns, because the next read
                    // overwrites it.
                    consumer.accept(buffer, len);
                    offset += len;
                }
                for (long r = size % dataSize; len >= 0 && r > 0 && (len = i.read(buffer, 0, (int) r)) != -1; r -= len) {
                    consumer.accept(buffer, len);
                    offset += len;
                }
            } else {
                while ((len = i.read(buffer)) != -1) {
                    consumer.accept(buffer, len);
                    offset += len;
                }
            }
        } catch (Exception ignored) {
            return offset == 0 ? -1 : offset;
        } finally {
            try {
                if (f == null) close(i);
                else f.accept(i);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static <I extends InputStream> void read(
            I i,
            BiConsumer<byte[], Integer> consumer,
            int dataSize,
            Consumer<I> f) {
        // Returns nothing, so the status of the underlying copy is discarded.
        read(i, 0, 0, consumer, dataSize, f);
    }

    public static <I extends InputStream> void read(I i, BiConsumer<byte[], Integer> consumer) {
        read(i, consumer, DEFAULT_DATA_SIZE, null);
    }

    public static <R extends Reader> void read(
            R r,
            BiConsumer<char[], Integer> consumer,
            int dataSize,
            Consumer<R> f) {
        // Reader variant that passes each chunk and its length to consumer and throws PRException
        // on failure instead of returning a code.
        try {
            char[] buffer = new char[dataSize];
            int len;
            while ((len = r.read(buffer)) != -1) {
                consumer.accept(buffer, len);
            }
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(r);
                else f.accept(r);
            } catch (Exception ignored) {
            }
        }
    }

    public static <R extends Reader> void read(R r, BiConsumer<char[], Integer> consumer) {
        read(r, consumer, DEFAULT_DATA_SIZE, null);
    }

    public static <R extends Reader> void read(
            R r,
            BiPredicate<char[], Integer> consumer,
            int dataSize,
            Consumer<R> f) {
        // Stops after the first chunk for which consumer returns true; the rest of the reader is
        // left unread.
        try {
            char[] buffer = new char[dataSize];
            int len;
            while ((len = r.read(buffer)) != -1) {
                if (consumer.test(buffer, len)) {
                    break;
                }
            }
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(r);
                else f.accept(r);
            } catch (Exception ignored) {
            }
        }
    }

    public static <R extends Reader> void read(R r, BiPredicate<char[], Integer> consumer) {
        read(r, consumer, DEFAULT_DATA_SIZE, null);
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Consumer<String> consumer, Consumer<BR> f) {
        // Each line, without its terminator, goes to consumer until end of input.
        try {
            String line;
            while ((line = br.readLine()) != null) {
                consumer.accept(line);
            }
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(br);
                else f.accept(br);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Consumer<String> consumer) {
        read(br, consumer, null);
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Predicate<String> consumer, Consumer<BR> f) {
        // Stops at the first line the predicate accepts.
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (consumer.test(line)) {
                    break;
                }
            }
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(br);
                else f.accept(br);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Predicate<String> consumer) {
        read(br, consumer, null);
    }

    public static <I extends InputStream> long read(
            I i,
            long offset, long size,
            int dataSize,
            Collection<byte[]> bytes,
            Consumer<I> f) {
        // Each chunk is copied into a new array of exactly len bytes, because the shared buffer is
        // reused by the next read; zero-length chunks add nothing. For example, 2500 bytes with
        // dataSize 1024 add arrays of up to 1024 bytes, 2500 bytes in all.
        return read(i, offset, size, (buffer, len) -> {
            if (len == 0) return;
            byte[] des = new byte[len];
            System.arraycopy(buffer, 0, des, 0, len);
            bytes.add(des);
        }, dataSize, f);
    }

    public static <I extends InputStream> void read(
            I i,
            int dataSize,
            Collection<byte[]> bytes,
            Consumer<I> f) {
        // Reads to end of stream; the copy status is discarded.
        read(i, 0, 0, dataSize, bytes, f);
    }

    public static <I extends InputStream> void read(I i, Collection<byte[]> bytes) {
        read(i, DEFAULT_DATA_SIZE, bytes, null);
    }

    public static <I extends InputStream> long read(
            I i,
            long offset, long size,
            int dataSize,
            byte[] data,
            int dataOffset,
            Consumer<I> f) {
        // Fills data from dataOffset onward after using available() to check that the bytes to be
        // read fit in the remaining space. For example, size 0, 5000 available, offset 0, a
        // 4096-byte array and dataOffset 0 give 5000 > 4096, which is true. If available() fails
        // or the check throws a RuntimeException, i is released, a RuntimeException is rethrown
        // and an IOException yields -1.
        int available;
        try {
            available = i.available();
            // Only the bytes to be read must fit: size when it is positive, otherwise the rest of the stream.
            ClientFailureMsg.requireNon((size > 0 ? Math.min(size, available - offset) : available - offset) > data.length - dataOffset, "文件过大");
        } catch (IOException | RuntimeException e) {
            if (f == null) close(i);
            else f.accept(i);
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            return -1;
        }
        // The reference starts at dataOffset, and getAndAdd(len) gives each chunk its destination
        // index, so chunks land back to back; a plain local could not be changed from inside the
        // lambda.
        IReference atomic = new IReference(dataOffset);
        return read(i, offset, size, (buffer, len) -> {
            if (len == 0) return;
            System.arraycopy(buffer, 0, data, atomic.getAndAdd(len), len);
        }, dataSize, f);
    }

    public static <I extends InputStream> long read(
            I i,
            int dataSize,
            byte[] data,
            int dataOffset,
            Consumer<I> f) {
        return read(i, 0, 0, dataSize, data, dataOffset, f);
    }

    /**
     * Uses DEFAULT_DATA_SIZE chunks, reads to end of stream and closes i afterwards.
     */
    public static <I extends InputStream> long read(I i, byte[] bytes, int dataOffset) {
        return read(i, DEFAULT_DATA_SIZE, bytes, dataOffset, null);
    }

    public static <I extends InputStream> byte[] read(
            I i,
            long offset, long size,
            int dataSize,
            Consumer<I> f) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bytes are collected in memory. Closing a ByteArrayOutputStream has no effect, so
        // toByteArray still works afterwards. A nonzero result of read means an error, which is
        // thrown as PRException.
        long result = read(i, offset, size, baos, dataSize, null, (ii, oo) -> {
            // The custom release action closes the ByteArrayOutputStream, then releases i through
            // f or close, in the same order as the default.
            close(oo);
            if (f == null) close(ii);
            else f.accept(ii);
        });
        requireRead(result);
        return baos.toByteArray();
    }

    static void requireRead(long result) {
        // A nonzero result of IOHelp.read means an error, which is thrown as PRException.
        if (result != 0) {
            // The position is put into the message, for example "read failed at 612", or -1 when
            // the failure came before any byte.
            throw PRException.of(new IOException("read failed at " + result));
        }
    }

    public static <I extends InputStream> byte[] read(
            I i,
            int dataSize,
            Consumer<I> f) {
        return read(i, 0, 0, dataSize, f);
    }

    /**
     * Reads the whole stream into memory and closes it; a failure throws PRException.
     */
    public static <I extends InputStream> byte[] read(I i) {
        return read(i, DEFAULT_DATA_SIZE, null);
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Collection<String> strings,
            Consumer<BR> f) {
        // 显式选择 Consumer 重载，否则 add 返回 true 会在首行后停止
        read(br, (Consumer<String>) strings::add, f);
    }

    public static <BR extends BufferedReader> void read(
            BR br,
            Collection<String> strings) {
        read(br, strings, null);
    }

    /**
     * sw is a StringWriter, not a BufferedWriter, so this resolves to the char-chunk copy rather
     * than the line copy, and the text keeps its own line terminators; toString still works after
     * the close.
     */
    public static <BR extends BufferedReader> String read(BR br) {
        StringWriter sw = new StringWriter();
        read(br, sw);
        return sw.toString();
    }

    // write
    public static <O extends OutputStream> void write(O o, byte[] bytes, Consumer<O> f) {
        // An empty array skips the write, but the target is still flushed and released; a null
        // array throws and surfaces as PRException.
        try {
            if (bytes.length > 0) o.write(bytes);
            flush(o);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(o);
                else f.accept(o);
            } catch (Exception ignored) {
            }
        }
    }

    public static <O extends OutputStream> void write(O o, byte[] bytes) {
        write(o, bytes, null);
    }

    public static <O extends OutputStream> void write(O o, Supplier<ZBTag> supplier, int dataSize, Consumer<O> f) {
        try {
            // Gathers supplied bytes into a dataSize batch, writes each full batch whole, then
            // writes the partial tail. Input ends at a null tag or at one whose tag field is
            // false. For example, dataSize 1024 and 2500 supplied bytes give writes of 1024, 1024
            // and 452.
            byte[] buffer = new byte[dataSize];
            int idx = 0;
            ZBTag zbTag;
            while ((zbTag = supplier.get()) != null && zbTag.tag) {
                buffer[idx++] = zbTag.data;
                if (idx == dataSize) {
                    idx = 0;
                    o.write(buffer);
                }
            }
            if (idx > 0) {
                o.write(buffer, 0, idx);
            }
            flush(o);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(o);
                else f.accept(o);
            } catch (Exception ignored) {
            }
        }
    }

    public static <O extends OutputStream> void write(O o, Supplier<ZBTag> supplier) {
        write(o, supplier, DEFAULT_DATA_SIZE, null);
    }

    public static <O extends OutputStream> void writeNull(O o, Supplier<byte[]> supplier, Consumer<O> f) {
        try {
            byte[] bytes;
            // Writes each supplied array until the supplier returns null; an empty array writes
            // nothing and does not end the loop.
            while ((bytes = supplier.get()) != null) {
                o.write(bytes);
            }
            flush(o);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(o);
                else f.accept(o);
            } catch (Exception ignored) {
            }
        }
    }

    public static <O extends OutputStream> void writeNull(O o, Supplier<byte[]> supplier) {
        writeNull(o, supplier, null);
    }

    public static <O extends OutputStream> void write(O o, Collection<byte[]> bytes, Consumer<O> f) {
        try {
            // Null elements are skipped; arrays are written in the collection's iteration order.
            for (byte[] bs : bytes) {
                if (bs != null) o.write(bs);
            }
            flush(o);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(o);
                else f.accept(o);
            } catch (Exception ignored) {
            }
        }
    }

    public static <O extends OutputStream> void write(O o, Collection<byte[]> bytes) {
        write(o, bytes, null);
    }

    public static <W extends Writer> void write(W w, char[] chars, Consumer<W> f) {
        try {
            // An empty array skips the write but still flushes and releases w.
            if (chars.length > 0) w.write(chars);
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w);
                else f.accept(w);
            } catch (Exception ignored) {
            }
        }
    }

    public static <W extends Writer> void write(W w, char[] chars) {
        write(w, chars, null);
    }

    public static <W extends Writer> void writeChars(W w, Supplier<ZCTag> supplier, int bufferSize, Consumer<W> f) {
        try {
            // Uses the same batching as the byte version, with chars; the default overload batches
            // by DEFAULT_BUFFER_SIZE rather than DEFAULT_DATA_SIZE.
            char[] buffer = new char[bufferSize];
            int idx = 0;
            ZCTag zcTag;
            while ((zcTag = supplier.get()) != null && zcTag.tag) {
                buffer[idx++] = zcTag.data;
                if (idx == bufferSize) {
                    idx = 0;
                    w.write(buffer);
                }
            }
            if (idx > 0) {
                w.write(buffer, 0, idx);
            }
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w);
                else f.accept(w);
            } catch (Exception ignored) {
            }
        }
    }

    public static <W extends Writer> void writeChars(W w, Supplier<ZCTag> supplier) {
        writeChars(w, supplier, DEFAULT_BUFFER_SIZE, null);
    }

    public static <W extends Writer> void writeString(W w, Supplier<ZLTag<String>> supplier, Consumer<W> f) {
        try {
            ZLTag<String> tag;
            // Writes each tag's data as is, with no separator, until a null tag or one whose tag
            // field is false.
            while ((tag = supplier.get()) != null && tag.tag) {
                w.write(tag.data);
            }
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w);
                else f.accept(w);
            } catch (Exception ignored) {
            }
        }
    }

    public static <W extends Writer> void writeString(W w, Supplier<ZLTag<String>> supplier) {
        writeString(w, supplier, null);
    }

    public static <W extends Writer> void writeNonNull(W w, Supplier<String> supplier, Consumer<W> f) {
        try {
            String str;
            // Stops at the first null string; an empty string writes nothing and does not stop the
            // loop.
            while ((str = supplier.get()) != null) {
                w.write(str);
            }
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w);
                else f.accept(w);
            } catch (Exception ignored) {
            }
        }
    }

    public static <W extends Writer> void writeNonNull(W w, Supplier<String> supplier) {
        writeNonNull(w, supplier, null);
    }

    public static <W extends Writer> void write(W w, Collection<String> strings, Consumer<W> f) {
        try {
            // Null strings are skipped and the rest are concatenated without separators.
            for (String str : strings) {
                if (str != null) w.write(str);
            }
            flush(w);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(w);
                else f.accept(w);
            } catch (Exception ignored) {
            }
        }
    }

    public static <W extends Writer> void write(W w, Collection<String> strings) {
        write(w, strings, null);
    }

    public static <BW extends BufferedWriter> void write(BW bw, char[] chars, Consumer<BW> f) {
        try {
            // A BufferedWriter argument selects this overload over the Writer one because it is
            // more specific, so the chars are followed by a line separator, but only when the
            // array is non-empty.
            if (chars.length > 0) {
                bw.write(chars);
                bw.newLine();
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw);
                else f.accept(bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BW extends BufferedWriter> void write(BW bw, char[] chars) {
        write(bw, chars, null);
    }

    public static <BW extends BufferedWriter> void write(BW bw, Supplier<ZLTag<String>> supplier, Consumer<BW> f) {
        try {
            ZLTag<String> tag;
            // Each string becomes a line: its data followed by newLine.
            while ((tag = supplier.get()) != null && tag.tag) {
                bw.write(tag.data);
                bw.newLine();
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw);
                else f.accept(bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BW extends BufferedWriter> void write(BW bw, Supplier<ZLTag<String>> supplier) {
        write(bw, supplier, null);
    }

    public static <BW extends BufferedWriter> void writeNonNull(BW bw, Supplier<String> supplier, Consumer<BW> f) {
        try {
            String str;
            // Stops at the first null; every string before it is followed by a line separator.
            while ((str = supplier.get()) != null) {
                bw.write(str);
                bw.newLine();
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw);
                else f.accept(bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BW extends BufferedWriter> void writeNonNull(BW bw, Supplier<String> supplier) {
        writeNonNull(bw, supplier, null);
    }

    public static <BW extends BufferedWriter> void write(BW bw, Collection<String> strings, Consumer<BW> f) {
        try {
            // Null elements are skipped entirely and produce no empty line.
            for (String str : strings) {
                if (str != null) {
                    bw.write(str);
                    bw.newLine();
                }
            }
            flush(bw);
        } catch (Exception e) {
            throw PRException.of(e);
        } finally {
            try {
                if (f == null) close(bw);
                else f.accept(bw);
            } catch (Exception ignored) {
            }
        }
    }

    public static <BW extends BufferedWriter> void write(BW bw, Collection<String> strings) {
        write(bw, strings, null);
    }

    // visit
    public static OutputStream getOutputStream(IntConsumer action) {
        // Only write(int) is overridden, so array writes go through OutputStream's default loop
        // one byte at a time. Those values are bytes widened to int and can be negative; flush and
        // close are the inherited no-ops.
        return new OutputStream() {
            @Override
            public void write(int b) {
                action.accept(b);
            }
        };
    }

    public static Writer getWriter(CharsVisitor action) {
        // Every Writer write path ends in write(char[], int, int), so strings and single chars
        // also reach action. flush and close do nothing, so the write helpers can release this
        // writer without affecting action.
        return new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) {
                action.accept(cbuf, off, len);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }
}
