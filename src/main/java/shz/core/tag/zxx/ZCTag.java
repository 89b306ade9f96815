/*
 * Mutable pair of a boolean tag and a char, both starting at Java's defaults.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和char型数据
 */
public final class ZCTag {

    public boolean tag;

    public char data;

    public ZCTag() {
    }
}
