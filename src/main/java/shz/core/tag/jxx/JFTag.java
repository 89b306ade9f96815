/*
 * Mutable pair of a long tag and a float data value. Both are reachable as public fields or
 * through accessors, and the no-argument constructor leaves the tag at 0 and the data at 0.0f.
 */
package shz.core.tag.jxx;

public final class JFTag {

    public long tag;
    public float data;

    public JFTag() {
    }

    public JFTag(long tag, float data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JFTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
