/*
 * Holds a mutable boolean flag alongside a float value, reachable through the public fields or the
 * accessors; toString prints both, e.g. ZFTag{tag=true, data=1.5} with Java float formatting.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和float型数据
 */
public final class ZFTag {

    public boolean tag;

    public float data;

    public ZFTag(boolean tag, float data) {
        this.tag = tag;
        this.data = data;
    }

    public ZFTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZFTag{tag=" + tag + ", data=" + data + '}';
    }
}
