/*
 * Static HTTP helpers built on HttpURLConnection. Every call ends in the connect overload taking a
 * Consumer. It opens the connection, through a proxy and a custom SSL socket factory when the
 * config supplies them, then applies config, headers and body, connects, and hands the connection
 * to a callback. The private overload supplies that callback: it reads the status, follows
 * 301/302/303 itself when the config's redirect count is zero or more, and passes the normal or
 * error stream with the charset from Content-Type to a BiConsumer. request turns that stream into
 * a String; the verb methods and the multipart upload only build its arguments.
 */
package shz.core.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.RegexHelp;
import shz.core.ToMap;
import shz.core.id.IdHelp;
import shz.core.io.IOHelp;
import shz.core.msg.ClientFailureMsg;
import shz.core.reference.LReference;

/**
 * HTTP客户端
 *
 * @see URL
 * @see HttpRequestConfig
 */
@SuppressWarnings({"all"})
public final class HttpClient {

    // Only a static API is offered; the throwing constructor blocks instantiation, even through
    // reflection.
    private HttpClient() {
        throw new IllegalStateException();
    }

    /**
     * 发起请求
     * @param url 访问路径
     * @param method 请求方法
     * @param headers 请求头
     * @param body 请求体
     * @param config 请求配置，可为null
     * @param consumer 连接后回调
     */
    public static void connect(URL url, String method, Map<String, String> headers, byte[] body, HttpRequestConfig config,
                               Consumer<HttpURLConnection> consumer) {
        try {
            HttpURLConnection conn;

            // A proxy is used only when config is non-null, its host is not blank and its port is
            // positive; otherwise openConnection() is called without a proxy argument.
            if (config != null && NullHelp.nonBlank(config.getProxyHost()) && config.getProxyPort() > 0) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort()));
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // The socket factory is replaced only for HTTPS connections whose config holds a
            // non-null SSLContext; a null context, as HttpHelp.getDefaultSSLContext returns when
            // TLS setup fails, keeps the default factory.
            if (config != null && conn instanceof HttpsURLConnection) {
                SSLContext sslContext = config.getSslContext();

                if (sslContext != null) // SSL
                {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }

            conn.setRequestMethod(method);
            // With a null config none of these are set, so HttpURLConnection's own defaults apply,
            // including its default redirect following.
            if (config != null) {
                conn.setDoInput(config.isDoInput());
                conn.setDoOutput(config.isDoOutput());
                conn.setIfModifiedSince(config.getIfModifiedSince());
                conn.setUseCaches(config.isUseCaches());
                conn.setAllowUserInteraction(config.isAllowUserInteraction());
                conn.setConnectTimeout(config.getConnectTimeoutMills());
                conn.setReadTimeout(config.getReadTimeoutMills());
                // 重定向次数小于0时由连接自动跟随重定向
                conn.setInstanceFollowRedirects(config.getRedirects() < 0);
            }

            // Header
            if (NullHelp.nonEmpty(headers)) {
                // setRequestProperty replaces any earlier value for the same key, so each header
                // carries the map's value.
                headers.forEach(conn::setRequestProperty);
            }

            // Body
            if (NullHelp.nonEmpty(body)) {
                // Output is forced on whenever there is a body, even if the config turned it off;
                // getOutputStream opens the connection, so the body is sent before connect()
                // below, which then has no further effect.
                conn.setDoOutput(true);
                conn.getOutputStream()
                        .write(body);
            }
            conn.connect();
            consumer.accept(conn);
        } catch (Exception e) {
            // The callback runs inside the try, so anything it throws, such as the redirect-limit
            // error, also comes out through PRException.of.
            throw PRException.of(e);
        }
    }

    /**
     * 发起请求
     * @param url 访问路径
     * @param method 请求方法
     * @param headers 请求头
     * @param body 请求体
     * @param config 请求配置，可为null
     * @param consumer 响应信息回调
     */
    public static void connect(URL url, String method, Map<String, String> headers, byte[] body, HttpRequestConfig config,
                               BiConsumer<Charset, InputStream> consumer) {
        // A null config maps to -1, which also disables the manual redirect branch; otherwise the
        // config's redirect count becomes the remaining budget.
        connect(url, method, headers, body, config, config == null ? -1 : config.getRedirects(), consumer);
    }

    /**
     * 发起请求, 剩余重定向次数按本次请求计数
     */
    private static void connect(URL url, String method, Map<String, String> headers, byte[] body, HttpRequestConfig config,
                                int redirects, BiConsumer<Charset, InputStream> consumer) {
        connect(url, method, headers, body, config, conn ->
        {
            // A failing getResponseCode is kept rather than thrown so the error stream can still
            // be tried; responseCode then stays -1.
            IOException exc = null;
            int responseCode = -1;
            try {
                responseCode = conn.getResponseCode();
            } catch (IOException e)
            {
                exc = e;
            }

            // 跟随重定向
            if (config != null && !conn.getInstanceFollowRedirects() && (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                String location = conn.getHeaderField("Location");
                if (location != null) {
                    // Each hop spends one unit: with a budget of 2, a 302 recurses with 1, the
                    // next with 0, and a third redirect reaches the exception, so a budget of 0
                    // rejects any redirect that has a Location.
                    if (redirects > 0) {
                        URL base = conn.getURL();
                        conn.disconnect();

                        URL redirectUrl;
                        try {
                            redirectUrl = new URL(base, location);
                        } catch (MalformedURLException e) {
                            throw PRException.of(e);
                        }
                        // A 303 is followed with GET and no body (HEAD stays HEAD); otherwise the redirect
                        // resends the same method, headers and body.
                        boolean seeOther = responseCode == HttpURLConnection.HTTP_SEE_OTHER && !"HEAD".equalsIgnoreCase(method);
                        connect(redirectUrl, seeOther ? "GET" : method, headers, seeOther ? null : body, config, redirects - 1, consumer);
                        // Returning here keeps the redirect response from reaching the consumer;
                        // the last recursive call delivers the final body.
                        return;
                    } else {
                        throw new RuntimeException("Too many redirects!");  // 重定向次数过多
                    }
                }
            }

            InputStream is = null;
            // A failed status read or a 4xx/5xx status uses the error stream; if there is none and
            // the status read failed, that IOException is rethrown, while a 4xx/5xx without an
            // error body delivers nothing.
            if (exc != null || responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)    // 4xx、5xx
            {
                is = conn.getErrorStream();
                if (is == null && exc != null) {
                    throw PRException.of(exc);
                }
            } else {
                // A failing getInputStream leaves is null, so the consumer is simply not called.
                try {
                    is = conn.getInputStream();
                } catch (IOException ignored) {
                }
            }

            if (is != null) {
                // 字符集取自Content-Type, 未指定时为UTF-8
                String charset = RegexHelp.find(conn.getContentType(), Pattern.CASE_INSENSITIVE, "charset=\"?([^;\"\\s]+)", 1);
                consumer.accept(charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset), is);
            }
        });
    }

    /**
     * 发起请求
     * @param url 访问路径
     * @param method 请求方法
     * @param headers 请求头
     * @param body 请求体
     * @param consumer 响应信息回调
     */
    public static void connect(String url, String method, Map<String, String> headers, byte[] body, HttpRequestConfig config,
                               BiConsumer<Charset, InputStream> consumer) {
        URL u;
        try {
            // A malformed URL is rethrown through PRException.of before any connection is
            // attempted.
            u = new URL(url);
        } catch (MalformedURLException e) {
            throw PRException.of(e);
        }

        connect(u, method, headers, body, config, consumer);
    }

    /**
     * 发起请求
     * @param url 访问路径
     * @param method 请求方法
     * @param headers 请求头
     * @param body 请求体
     * @return 请求响应的数据
     */
    public static String request(String url, String method, Map<String, String> headers, byte[] body, HttpRequestConfig config) {
        // The lambda cannot assign a local, so the text is carried out through this holder; if no
        // stream was delivered, nothing is set before get() is called.
        LReference<String> responseRef = new LReference<>();
        connect(url, method, headers, body, config, (charset, is) ->
                responseRef.set(IOHelp.read(IOHelp.newBufferedReader(is, charset))));
        return responseRef.get();
    }

    /**
     * GET请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String get(String url, Map<String, String> headers, HttpRequestConfig config) {
        // No body is sent for GET; a null body skips the output step in connect.
        return request(url, "GET", headers, null, config);
    }

    /**
     * GET请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String get(String url, Map<String, String> headers) {
        // Overloads without a config pass null, so no proxy, custom SSL, timeouts or manual
        // redirect handling apply.
        return get(url, headers, null);
    }

    /**
     * POST请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String post(String url, Map<String, String> headers, byte[] body, HttpRequestConfig config) {
        return request(url, "POST", headers, body, config);
    }

    /**
     * POST请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String post(String url, Map<String, String> headers, byte[] body) {
        return post(url, headers, body, null);
    }

    /**
     * HEAD请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String head(String url, Map<String, String> headers, HttpRequestConfig config) {
        // When a 303 is followed during a HEAD request, the method stays HEAD.
        return request(url, "HEAD", headers, null, config);
    }

    /**
     * HEAD请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String head(String url, Map<String, String> headers) {
        return head(url, headers, null);
    }

    /**
     * OPTIONS请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String options(String url, Map<String, String> headers, HttpRequestConfig config) {
        return request(url, "OPTIONS", headers, null, config);
    }

    /**
     * OPTIONS请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String options(String url, Map<String, String> headers) {
        return options(url, headers, null);
    }

    /**
     * PUT请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String put(String url, Map<String, String> headers, byte[] body, HttpRequestConfig config) {
        return request(url, "PUT", headers, body, config);
    }

    /**
     * PUT请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String put(String url, Map<String, String> headers, byte[] body) {
        return put(url, headers, body, null);
    }

    /**
     * DELETE请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String delete(String url, Map<String, String> headers, HttpRequestConfig config) {
        return request(url, "DELETE", headers, null, config);
    }

    /**
     * DELETE请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String delete(String url, Map<String, String> headers) {
        return delete(url, headers, null);
    }

    /**
     * TRACE请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String trace(String url, Map<String, String> headers, byte[] body, HttpRequestConfig config) {
        // Unlike GET, HEAD, OPTIONS and DELETE, TRACE here forwards a caller-supplied body.
        return request(url, "TRACE", headers, body, config);
    }

    /**
     * TRACE请求
     * @see #request(String, String, Map, byte[], HttpRequestConfig)
     */
    public static String trace(String url, Map<String, String> headers, byte[] body) {
        return trace(url, headers, body, null);
    }

    /**
     * 上传文件
     */
    public static String uploadMultipartFile(String url, Map<String, String> headers, List<MultipartFile> files, HttpRequestConfig config) {
        // An empty file list is rejected before any header or body is built.
        ClientFailureMsg.requireNonEmpty(files, "上传文件为空");

        // A fresh boundary per call delimits the parts; the same value goes into Content-Type and
        // every delimiter line.
        final String boundary = IdHelp.nanoId();
        // Capacity covers the four fixed headers plus the caller's; caller entries with these
        // names, compared case-insensitively, are skipped below so the generated Content-Type and
        // its boundary are not replaced.
        Map<String, String> map = ToMap.get(NullHelp.isEmpty(headers) ? 4 : (4 + headers.size()))
                .put("Accept", "*/*")
                .put("Transfer-Encoding", "gzip,deflate,binary")
                .put("Connection", "keep-alive")
                .put("Content-Type", "multipart/form-data; boundary=" + boundary)
                .build();   // 除去请求头中默认自带的Key
        if (NullHelp.nonEmpty(headers)) {
            headers.forEach((k, v) ->
            {
                if (k.equalsIgnoreCase("Accept")
                        || k.equalsIgnoreCase("Transfer-Encoding")
                        || k.equalsIgnoreCase("Connection")
                        || k.equalsIgnoreCase("Content-Type")) {
                    return;
                }
                map.put(k, v);
            });
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for (MultipartFile file : files) {
                // Files whose bytes are empty, per NullHelp.isEmpty, produce no part.
                if (NullHelp.isEmpty(file.getBytes())) {
                    continue;
                }

                // Each part is a delimiter line, Content-Disposition with name and filename,
                // Content-Type carrying the file's charset name, a blank line, the raw bytes, then
                // CRLF; header text uses String.getBytes(), the platform default charset.
                baos.write(("--" + boundary + "\r\n").getBytes());
                baos.write(("Content-Disposition: form-data; name=\"" + file.getName() + "\"; filename=\"" + file.getFilename() + "\"" + "\r\n").getBytes());
                baos.write(("Content-Type: application/octet-stream; charset=" + file.getCharset()
                        .name() + "\r\n").getBytes());
                baos.write("\r\n".getBytes());
                baos.write(file.getBytes());
                baos.write("\r\n".getBytes());
            }
            // 结束边界只在所有文件之后写一次
            if (baos.size() > 0) {
                // If every file was skipped the body stays empty, no closing delimiter is written,
                // and connect sends the POST without a body.
                baos.write(("--" + boundary + "--" + "\r\n").getBytes());
            }
        } catch (IOException e) {
            throw PRException.of(e);
        }

        return post(url, map, baos.toByteArray(), config);
    }

    /**
     * 上传文件
     */
    public static String uploadMultipartFile(String url, Map<String, String> headers, List<MultipartFile> files) {
        // A null config is passed on, and the shortest overload also passes null headers; the four
        // fixed headers are still sent.
        return uploadMultipartFile(url, headers, files, null);
    }

    /**
     * 上传文件
     */
    public static String uploadMultipartFile(String url, List<MultipartFile> files) {
        return uploadMultipartFile(url, null, files);
    }
}
