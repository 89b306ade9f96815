/*
 * Runs HttpClient against an in-process HttpServer on a loopback port, started once before all
 * tests and stopped after them. Handlers echo the request, redirect, delay, fail with error codes,
 * or return GBK and gzip bodies, and every response goes out through reply. The tests cover each
 * HTTP method, multipart upload, redirect limits and 303 handling, proxying, read timeouts, error
 * bodies, the charset taken from Content-Type, and that a shared config's redirect count is left
 * unchanged.
 */
package shz.core.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import shz.core.PRException;

class HttpClientTest {
    static HttpServer server;
    static ExecutorService executor;
    static String base;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the OS choose a free port, and base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets the sleeping /slow handler run without holding up other requests.
        server.setExecutor(executor = Executors.newCachedThreadPool());
        // /echo 回复 METHOD|query|Content-Type|body
        server.createContext("/echo", ex -> reply(ex, 200, null, (ex.getRequestMethod() + '|' + ex.getRequestURI().getRawQuery() + '|'
                + ex.getRequestHeaders().getFirst("Content-Type") + '|' + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8)));
        server.createContext("/r1", ex -> redirect(ex, "/r2"));
        server.createContext("/r2", ex -> redirect(ex, "/echo?x=1"));
        server.createContext("/see", ex -> {
            ex.getResponseHeaders().set("Location", "/echo?x=1");
            reply(ex, 303, null, new byte[0]);
        });
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(600);
            } catch (InterruptedException ignored) {
            }
            reply(ex, 200, null, "late".getBytes(UTF_8));
        });
        server.createContext("/missing", ex -> reply(ex, 404, null, "not here".getBytes(UTF_8)));
        server.createContext("/boom", ex -> reply(ex, 500, null, "boom".getBytes(UTF_8)));
        server.createContext("/gbk", ex -> reply(ex, 200, "text/plain; charset=GBK", "中文".getBytes("GBK")));
        server.createContext("/gzip", ex -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(baos)) {
                gz.write("压缩".getBytes(UTF_8));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            reply(ex, 200, "text/plain", baos.toByteArray());
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        // For HttpExchange, a length of -1 means no body and 0 would mean chunked. HEAD and empty
        // replies therefore send -1, and all others send the exact byte count.
        boolean none = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, none ? -1 : body.length);
        if (!none) {
            ex.getResponseBody().write(body);
        }
        // Closing the exchange completes the response.
        ex.close();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        reply(ex, 302, null, new byte[0]);
    }

    @Test
    void requestMethods() throws Exception {
        assertEquals("GET|a=1|null|", HttpClient.get(base + "/echo?a=1", null));
        assertEquals("POST|null|application/json|{\"k\":1}",
                HttpClient.post(base + "/echo", Map.of("Content-Type", "application/json"), "{\"k\":1}".getBytes(UTF_8)));
        assertEquals("PUT|null|text/plain|v", HttpClient.put(base + "/echo", Map.of("Content-Type", "text/plain"), "v".getBytes(UTF_8)));
        assertEquals("DELETE|null|null|", HttpClient.delete(base + "/echo", null));
        assertEquals("OPTIONS|null|null|", HttpClient.options(base + "/echo", null));
        assertEquals("TRACE|null|null|", HttpClient.trace(base + "/echo", null, null));
        // HEAD gets no body, so the result is an empty string.
        assertEquals("", HttpClient.head(base + "/echo", null));
        assertEquals("GET|b=2|null|", HttpClient.request(base + "/echo?b=2", "GET", null, null, null));
        AtomicReference<Integer> code = new AtomicReference<>();
        // This overload hands the open connection to the callback, which reads the 404 status
        // directly.
        HttpClient.connect(new URL(base + "/missing"), "GET", null, null, null, conn -> {
            try {
                code.set(conn.getResponseCode());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        assertEquals(404, code.get());
    }

    @Test
    void uploadMultipartFile() {
        String r = HttpClient.uploadMultipartFile(base + "/echo", Map.of("Content-Type", "text/plain"),
                List.of(new MultipartFile("file", "a.txt", "hello".getBytes(UTF_8)), new MultipartFile("empty", "e.txt", new byte[0])));
        // The boundary is generated by the client, so it is cut out of the echoed Content-Type and
        // used to build the expected body. The empty e.txt part does not appear in that body.
        String b = r.substring(r.indexOf("boundary=") + 9, r.indexOf('|', r.indexOf("boundary=")));
        assertEquals("POST|null|multipart/form-data; boundary=" + b + "|--" + b + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
                + "Content-Type: application/octet-stream; charset=UTF-8\r\n\r\nhello\r\n--" + b + "--\r\n", r);
        // An empty file list is rejected with PRException.
        assertThrows(PRException.class, () -> HttpClient.uploadMultipartFile(base + "/echo", List.of()));
    }

    @Test
    void requestConfig() {
        HttpRequestConfig config = new HttpRequestConfig();
        config.setRedirects(2);
        // /r1 goes to /r2 and then to /echo, which is two redirects. That passes with a limit of
        // 2, and a limit of 1 fails with "Too many redirects!".
        assertEquals("GET|x=1|null|", HttpClient.get(base + "/r1", null, config));
        config.setRedirects(1);
        assertEquals("Too many redirects!", assertThrows(PRException.class, () -> HttpClient.get(base + "/r1", null, config)).getMessage());
        // 303 之后以 GET 取结果, 不再重发 POST 及其请求体
        assertEquals("GET|x=1|null|", HttpClient.post(base + "/see", null, "v".getBytes(UTF_8), config));

        // 经由代理(即本地服务)访问一个不存在的主机
        HttpRequestConfig proxied = new HttpRequestConfig();
        proxied.setProxyHost("127.0.0.1");
        proxied.setProxyPort(server.getAddress().getPort());
        // The .invalid top-level domain never resolves, so the request can only reach the echo
        // handler through the proxy.
        assertEquals("GET|p=1|null|", HttpClient.get("http://proxied.invalid/echo?p=1", null, proxied));

        HttpRequestConfig timeout = new HttpRequestConfig();
        timeout.setReadTimeoutMills(100);
        // A 100 ms read timeout expires against the handler's 600 ms sleep, and the
        // SocketTimeoutException arrives as the PRException's cause.
        assertInstanceOf(SocketTimeoutException.class, assertThrows(PRException.class, () -> HttpClient.get(base + "/slow", null, timeout)).getCause());
    }

    @Test
    void errorBodyIsReturned() {
        // Bodies of 404 and 500 responses are returned as text instead of being thrown.
        assertEquals("not here", HttpClient.get(base + "/missing", null));
        assertEquals("boom", HttpClient.post(base + "/boom", null, "x".getBytes(UTF_8)));
    }

    @Test
    void charsetComesFromContentType() {
        // The GBK bytes decode correctly only if the charset is taken from the Content-Type
        // header.
        assertEquals("中文", HttpClient.get(base + "/gbk", null));
        AtomicReference<Charset> charset = new AtomicReference<>();
        AtomicReference<String> text = new AtomicReference<>();
        // The callback gets the raw gzip stream, undecoded. Because Content-Type names no charset,
        // the charset passed in is UTF-8.
        HttpClient.connect(base + "/gzip", "GET", null, null, null, (cs, is) -> {
            charset.set(cs);
            try (GZIPInputStream gz = new GZIPInputStream(is)) {
                text.set(new String(gz.readAllBytes(), cs));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        assertEquals(UTF_8, charset.get());
        assertEquals("压缩", text.get());
    }

    @Test
    void redirectCountIsPerRequest() {
        HttpRequestConfig config = new HttpRequestConfig();
        config.setRedirects(1);
        // /r2 needs one redirect, which is within the limit of 1. Both calls succeed, and the
        // config still reads 1, so the count is not used up across requests.
        assertEquals("GET|x=1|null|", HttpClient.get(base + "/r2", null, config));
        assertEquals("GET|x=1|null|", HttpClient.get(base + "/r2", null, config));
        assertEquals(1, config.getRedirects());
    }
}
