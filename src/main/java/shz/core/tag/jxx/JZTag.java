/*
 * Mutable pair of a long tag and a boolean data value, which is read through isData. Both are
 * public fields, and the no-argument constructor leaves the tag at 0 and the data false.
 */
package shz.core.tag.jxx;

public final class JZTag {

    public long tag;
    public boolean data;

    public JZTag() {
    }

    public JZTag(long tag, boolean data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JZTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
