/*
 * A mutable description of one API request for generated documentation: method, path, content type
 * and a list of parameter trees.
 */
package shz.core.net.api.doc;

import java.util.List;

/**
 * api文档请求模型
 */
public class ApiDocRequestModel {
    /**
     * Plain text fields with no checks, so any method or path string is accepted.
     */
    private String method;
    private String path;
    private String contentType;
    /**
     * 请求参数, 由 {@link ApiDocGenerator#setRequest} 填充
     */
    private List<ApiDocTree> params;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<ApiDocTree> getParams() {
        return params;
    }

    public void setParams(List<ApiDocTree> params) {
        this.params = params;
    }
}
