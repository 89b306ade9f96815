/*
 * Holds a mutable boolean flag alongside a double value, reachable through the public fields or
 * the accessors; toString prints both, e.g. ZDTag{tag=false, data=2.5}, using Java's double
 * formatting.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和double型数据
 */
public final class ZDTag {

    public boolean tag;

    public double data;

    public ZDTag(boolean tag, double data) {
        this.tag = tag;
        this.data = data;
    }

    public ZDTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZDTag{tag=" + tag + ", data=" + data + '}';
    }
}
