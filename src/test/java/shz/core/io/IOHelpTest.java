/*
 * Tests IOHelp's reading helpers against streams that behave like real sources: a pipe whose bytes
 * arrive only after a delay, and a filter that returns at most 100 bytes per read and can throw
 * once a byte count is passed. The first test checks that whole-stream, line and CRC readers wait
 * for the late data instead of stopping early. The second checks that a bounded read stops at
 * exactly the requested size across short reads, and that an I/O failure comes back as
 * PRException.
 */
package shz.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class IOHelpTest {

    /** 管道, 数据在 100 ms 后才写入 */
    static InputStream latePipe(byte[] data) throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        // The bytes are written on a separate thread after the pipe is returned, so the reader has
        // to block until they arrive. Closing out in try-with-resources is what lets the reader
        // see end of stream.
        Thread t = new Thread(() -> {
            try (out) {
                Thread.sleep(100);
                out.write(data);
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread never keeps the JVM alive if a test ends before the write does.
        t.setDaemon(true);
        t.start();
        return in;
    }

    @Test
    void readsWaitForDataThatArrivesLater() throws IOException {
        byte[] data = "abc\ndef\n".getBytes(StandardCharsets.UTF_8);
        // Each call gets a fresh pipe, because a pipe's data can be read only once.
        assertArrayEquals(data, IOHelp.read(latePipe(data)));

        List<String> lines = new ArrayList<>();
        IOHelp.read(IOHelp.newBufferedReader(latePipe(data)), lines);
        assertEquals(List.of("abc", "def"), lines);

        CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals(crc.getValue(), ZipHelp.checkSumInputStream(latePipe(data)));
    }

    /** 每次最多读出 100 字节的流, 如套接字; 读到 fail 字节后抛出 IOException */
    static InputStream shortReads(byte[] data, int fail) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            // Bytes handed out so far, checked against fail before every read.
            int pos;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (pos >= fail) throw new IOException("broken");
                // Capping len at 100 forces callers to loop. A read of 2500 bytes needs 25 calls
                // here, whatever buffer size the caller passes.
                int n = super.read(b, off, Math.min(len, 100));
                // End of stream returns -1, which is clamped so it never lowers the count.
                pos += Math.max(n, 0);
                return n;
            }
        };
    }

    @Test
    void boundedReadTakesExactlySizeBytes() {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        InputStream in = shortReads(data, Integer.MAX_VALUE);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads 2500 bytes from offset 0 through a 1024-byte buffer while the source returns only
        // 100 at a time. The trailing arguments are left null or empty here.
        IOHelp.read(in, 0, 2500, os, 1024, null, (i, o) -> {
        });
        assertArrayEquals(Arrays.copyOf(data, 2500), os.toByteArray());
        // Exactly bytes 2500 to 2999 are left in the stream, so the bounded read consumed no more
        // than it was asked for.
        assertArrayEquals(Arrays.copyOfRange(data, 2500, 3000), IOHelp.read(in));

        List<byte[]> chunks = new ArrayList<>();
        IOHelp.read(shortReads(data, Integer.MAX_VALUE), 0, 2500, 1024, chunks, null);
        assertEquals(2500, chunks.stream().mapToInt(c -> c.length).sum());

        // With fail at 1000, the filter throws after ten 100-byte reads, and that IOException has
        // to surface as PRException.
        assertThrows(PRException.class, () -> IOHelp.read(shortReads(data, 1000)));
    }
}
