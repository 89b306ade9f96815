/*
 * Mutable settings for one HTTP connection: proxy, TLS context, the URLConnection flags, timeouts
 * and a redirect limit. The fields start at the defaults shown, so a new instance needs setters
 * only for the values that differ.
 */
package shz.core.net;

import javax.net.ssl.SSLContext;

/**
 * http请求配置(默认值同 {@link java.net.URLConnection})
 */
public class HttpRequestConfig {
    /**
     * 代理主机(仅支持http代理)
     */
    private String proxyHost;
    /**
     * Port 0 is the default, the same as ApiConfig's proxyPort.
     */
    private int proxyPort;
    /**
     * Null by default, meaning no custom TLS context is set here.
     */
    private SSLContext sslContext;
    /**
     * True by default, since a connection is normally read from.
     */
    private boolean doInput = true;
    /**
     * False by default; it must be set before a request body can be written.
     */
    private boolean doOutput;
    /**
     * 0 by default, meaning no If-Modified-Since condition.
     */
    private long ifModifiedSince;
    /**
     * True by default.
     */
    private boolean useCaches = true;
    /**
     * False by default.
     */
    private boolean allowUserInteraction;
    /**
     * 连接超时毫秒数, 0表示不限
     */
    private int connectTimeoutMills;
    /**
     * 读取超时毫秒数, 0表示不限
     */
    private int readTimeoutMills;
    /**
     * 重定向次数, 小于0时由连接自动跟随重定向
     */
    private int redirects = -1;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public long getIfModifiedSince() {
        return ifModifiedSince;
    }

    public void setIfModifiedSince(long ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public boolean isAllowUserInteraction() {
        return allowUserInteraction;
    }

    public void setAllowUserInteraction(boolean allowUserInteraction) {
        this.allowUserInteraction = allowUserInteraction;
    }

    public int getConnectTimeoutMills() {
        return connectTimeoutMills;
    }

    public void setConnectTimeoutMills(int connectTimeoutMills) {
        this.connectTimeoutMills = connectTimeoutMills;
    }

    public int getReadTimeoutMills() {
        return readTimeoutMills;
    }

    public void setReadTimeoutMills(int readTimeoutMills) {
        this.readTimeoutMills = readTimeoutMills;
    }

    public int getRedirects() {
        return redirects;
    }

    public void setRedirects(int redirects) {
        this.redirects = redirects;
    }
}
