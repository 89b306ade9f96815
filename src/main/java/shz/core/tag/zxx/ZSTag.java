/*
 * Holds a mutable boolean flag alongside a short value, readable through the public fields or the
 * getters and setters; toString prints both, e.g. ZSTag{tag=false, data=7}.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和short型数据
 */
public final class ZSTag {

    public boolean tag;

    public short data;

    public ZSTag(boolean tag, short data) {
        this.tag = tag;
        this.data = data;
    }

    public ZSTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public short getData() {
        return data;
    }

    public void setData(short data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZSTag{tag=" + tag + ", data=" + data + '}';
    }
}
