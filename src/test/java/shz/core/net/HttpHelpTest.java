/*
 * Tests the URL helpers, cookie handling and SSL trust in HttpHelp, with HttpClient as the caller.
 * The networked tests start a loopback HttpServer or HttpsServer on port 0, build the URL from the
 * port the OS assigns, and stop the server in finally. The cookie test installs a JVM-wide default
 * cookie handler, so it resets that default afterwards. The SSL test creates self-signed keystores
 * with keyPair and passes their certificates to HttpHelp.getDefaultSSLContext to decide which
 * server the client trusts.
 */
package shz.core.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import shz.core.PRException;

class HttpHelpTest {

    @Test
    void urlHelpers() {
        // The URL already has a query, so the new pair is joined with "&". The space is
        // form-encoded, so "a b" becomes "a+b".
        assertEquals("http://h/a?x=1&y=a+b", HttpHelp.jointUrl("http://h/a?x=1", Map.of("y", "a b")));
        // There is no query yet, so "?" is added, and the non-string value 1 is written as "n=1".
        assertEquals("http://h/a?n=1", HttpHelp.jointUrl("http://h/a", Map.of("n", 1)));
        // A null map returns the URL unchanged.
        assertEquals("http://h/a", HttpHelp.jointUrl("http://h/a", null));
        // Repeated slashes in the path collapse to one, but the "//" after the scheme is kept.
        assertEquals("http://h/a/b", HttpHelp.formatUrl("http://h//a///b"));
    }

    @Test
    void cookies() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Set-Cookie", "sid=abc");
            // Echoes the request's Cookie header. String.valueOf turns a missing header into the
            // text "null", which the assertions compare against.
            HttpClientTest.reply(ex, 200, null, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).getBytes(UTF_8));
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // With ACCEPT_ALL, the Set-Cookie from the first response is stored. The second
            // request then sends sid=abc.
            HttpHelp.setDefaultCookieHandler(null, CookiePolicyEnum.ACCEPT_ALL);
            assertEquals("null", HttpClient.get(url, null));
            assertEquals("sid=abc", HttpClient.get(url, null));
            // After switching to ACCEPT_NONE, the cookie sent back at the next call is not kept.
            // The following request therefore carries no Cookie header.
            HttpHelp.setDefaultCookieHandler(null, CookiePolicyEnum.ACCEPT_NONE);
            HttpClient.get(url, null);
            assertEquals("null", HttpClient.get(url, null));
        } finally {
            // The default handler is global to the JVM. Clearing it stops later tests from sending
            // stored cookies.
            CookieHandler.setDefault(null);
            server.stop(0);
        }
    }

    @Test
    void sslTrust(@TempDir Path dir) throws Exception {
        KeyStore ks = keyPair(dir, "srv");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The key password must match the -keypass given to keytool in keyPair.
        kmf.init(ks, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers mean the server only presents its own key and does not ask for a
        // client certificate.
        serverContext.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", ex -> HttpClientTest.reply(ex, 200, null, "secure".getBytes(UTF_8)));
        server.start();
        String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            HttpRequestConfig config = new HttpRequestConfig();
            // The srv certificate is self-signed, so trusting it alone is enough to validate the
            // server's chain.
            config.setSslContext(HttpHelp.getDefaultSSLContext(ks.getCertificate("srv")));
            assertEquals("secure", HttpClient.get(url, null, config));
            // 给出的任一证书签发的证书链都被信任，不只第一个
            Certificate other = keyPair(dir, "other").getCertificate("other");
            config.setSslContext(HttpHelp.getDefaultSSLContext(other, ks.getCertificate("srv")));
            assertEquals("secure", HttpClient.get(url, null, config));
            // 不相关的证书不被信任
            config.setSslContext(HttpHelp.getDefaultSSLContext(other));
            // HttpClient wraps the failure in PRException. Rethrowing the cause lets assertThrows
            // check the underlying SSLHandshakeException.
            assertThrows(SSLHandshakeException.class, () -> {
                try {
                    HttpClient.get(url, null, config);
                } catch (PRException e) {
                    throw e.getCause();
                }
            });
        } finally {
            server.stop(0);
        }
    }

    /**
     * 用keytool生成自签名密钥对(SAN ip:127.0.0.1)
     */
    static KeyStore keyPair(Path dir, String alias) throws Exception {
        // Each alias gets its own .p12 file in the temp dir, so several key pairs can coexist.
        Path file = dir.resolve(alias + ".p12");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // All output is discarded, so the exit code 0 is the only sign that the keystore was
        // written.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, "secret".toCharArray());
        }
        return ks;
    }
}
