/*
 * Holds a mutable boolean flag alongside a long value, readable through the public fields or the
 * getters and setters; toString prints both, e.g. ZJTag{tag=true, data=42}.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和long型数据
 */
public final class ZJTag {

    public boolean tag;

    public long data;

    public ZJTag(boolean tag, long data) {
        this.tag = tag;
        this.data = data;
    }

    public ZJTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZJTag{tag=" + tag + ", data=" + data + '}';
    }
}
