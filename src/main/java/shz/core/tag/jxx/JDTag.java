/*
 * Mutable pair of a long tag and a double data value. Both are reachable as public fields or
 * through accessors, and the no-argument constructor leaves the tag at 0 and the data at 0.0.
 */
package shz.core.tag.jxx;

public final class JDTag {

    public long tag;
    public double data;

    public JDTag() {
    }

    public JDTag(long tag, double data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JDTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
