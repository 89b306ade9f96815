/*
 * Holds two mutable booleans, tag and data, reachable through the public fields or accessors;
 * data's getter is isData because it is boolean, and toString prints e.g. ZZTag{tag=true,
 * data=false}.
 */
package shz.core.tag.zxx;

/**
 * 封装两个boolean
 */
public final class ZZTag {

    public boolean tag;

    public boolean data;

    public ZZTag(boolean tag, boolean data) {
        this.tag = tag;
        this.data = data;
    }

    public ZZTag() {
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ZZTag{tag=" + tag + ", data=" + data + '}';
    }
}
