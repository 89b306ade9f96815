/*
 * Checks MD5, SHA-256 and HMAC-SHA256 results from MdHash and MacHash for each input kind they
 * take: byte arrays, input streams, Path, File and URL. Expected values are fixed hex strings,
 * compared through HexFormat. The URL cases use a local HTTP server that delays the body, so a
 * digest is right only if the reader consumes the stream to its end.
 */
package shz.core.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class MdHashTest {

    /**
     * Lowercase hex without separators, matching the expected constants.
     */
    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    @Test
    void digestsAndHmacOverBytesStreamsFilesAndUrls(@TempDir Path dir) throws IOException {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        String sha256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(md5, hex(MdHash.MD5.hash(abc)));
        assertEquals(sha256, hex(MdHash.SHA256.hash(new ByteArrayInputStream(abc))));
        // Writing the same bytes to a temp file lets the Path and File overloads be checked
        // against the digest already known for the byte array.
        Path file = Files.write(dir.resolve("abc.txt"), abc);
        assertEquals(md5, hex(MdHash.MD5.hash(file)));
        assertEquals(md5, hex(MdHash.MD5.hash(file.toFile())));

        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
        byte[] key = "key".getBytes(StandardCharsets.UTF_8);
        String hmac = "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8";
        assertEquals(hmac, hex(MacHash.SHA256.hash(fox, key)));
        assertEquals(hmac, hex(MacHash.SHA256.hash(new ByteArrayInputStream(fox), key)));

        // 响应体延迟写出, 读取须等到流的末尾
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of 0 makes HttpServer send a chunked body of unknown length; flushing
            // before the sleep sends the headers first, so the body arrives later.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.flush();
                Thread.sleep(100);
                os.write(ex.getRequestURI().getPath().equals("/fox") ? fox : abc);
            } catch (InterruptedException ignored) {
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(md5, hex(MdHash.MD5.hash(new URL(base + "/abc"))));
            assertEquals(hmac, hex(MacHash.SHA256.hash(new URL(base + "/fox"), key)));
        } finally {
            // Stops with no delay, closing open exchanges.
            server.stop(0);
        }
    }
}
