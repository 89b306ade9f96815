/*
 * Mutable pair of a long tag and a short data value. Both are reachable as public fields or
 * through accessors, the no-argument constructor leaves both at zero, and toString prints them in
 * decimal.
 */
package shz.core.tag.jxx;

public final class JSTag {

    public long tag;
    public short data;

    public JSTag() {
    }

    public JSTag(long tag, short data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JSTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
