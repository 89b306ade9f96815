/*
 * Lists the data types a generated API document can show; ApiDocGenerator.type maps Java classes
 * onto these constants and stores each constant's code in a tree node.
 */
package shz.core.net.api.doc;

import shz.core.enums.NameCodeEnum;

/**
 * api数据类型
 *
 * @see ApiDocGenerator
 */
public enum ApiDocType implements NameCodeEnum<String> {
    string("字符串"),
    bool("布尔"),
    integer("整数"),
    number("数字"),
    date("日期"),
    file("文件"),
    array("数组"),
    object("对象"),
    ;

    private final String value;

    ApiDocType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
