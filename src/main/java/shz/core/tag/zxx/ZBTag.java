/*
 * Holds a mutable boolean flag alongside a byte value, readable through the public fields or the
 * getters and setters; toString prints both, e.g. ZBTag{tag=true, data=5}.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和byte型数据
 */
public final class ZBTag {

    public boolean tag;

    public byte data;

    public ZBTag(boolean tag, byte data) {
        this.tag = tag;
        this.data = data;
    }

    public ZBTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZBTag{tag=" + tag + ", data=" + data + '}';
    }
}
