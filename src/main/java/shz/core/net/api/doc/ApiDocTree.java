/*
 * One node of a documentation tree describing a field: id, required flag, description, name,
 * sample value, type code and child nodes. Through TreeNode it exposes id and children to generic
 * tree code.
 */
package shz.core.net.api.doc;

import java.util.List;

import shz.core.model.TreeNode;

/**
 * api文档字段树
 */
public class ApiDocTree implements TreeNode<String, ApiDocTree> {
    /**
     * Package-private fields with getters only, apart from id, so only classes in this package
     * fill them.
     */
    String id;
    Boolean required;
    String description;
    String field;
    Object value;
    /**
     * 类型, 即 {@link ApiDocType} 的编码
     */
    String type;
    /**
     * Child nodes; the list is stored and returned by reference.
     */
    private List<ApiDocTree> children;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public Boolean getRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public List<ApiDocTree> getChildren() {
        return children;
    }

    @Override
    public void setChildren(List<ApiDocTree> children) {
        this.children = children;
    }
}
