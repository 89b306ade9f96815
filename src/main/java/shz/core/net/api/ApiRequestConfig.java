/*
 * Holds a resolved URL, method and connection settings; its package-private fields can be filled
 * only from this package, while others just read them.
 */
package shz.core.net.api;

import shz.core.net.HttpRequestConfig;

/**
 * api请求的解析后配置
 */
public final class ApiRequestConfig {
    String url;
    String method;
    HttpRequestConfig connConfig;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HttpRequestConfig getConnConfig() {
        return connConfig;
    }
}
