/*
 * An immutable pair of an HTTP method and a path.
 */
package shz.core.net.api;

/**
 * api请求方法及路径
 */
public class ApiMethodAndPath {
    private final String method;
    private final String path;

    public ApiMethodAndPath(String method, String path) {
        this.method = method;
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }
}
