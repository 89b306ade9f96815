/*
 * Mutable pair of two long values, a tag and a data value. Both are reachable as public fields or
 * through accessors, the no-argument constructor leaves both at zero, and toString prints them in
 * decimal.
 */
package shz.core.tag.jxx;

public final class JJTag {

    public long tag;
    public long data;

    public JJTag() {
    }

    public JJTag(long tag, long data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JJTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
