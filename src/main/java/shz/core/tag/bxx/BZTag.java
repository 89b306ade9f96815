/*
 * Mutable pair of a byte tag and a boolean data value, which is read through isData. Both are
 * public fields, and the no-argument constructor leaves the tag at 0 and the data false.
 */
package shz.core.tag.bxx;

public final class BZTag {

    public byte tag;
    public boolean data;

    public BZTag() {
    }

    public BZTag(byte tag, boolean data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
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
        return "BZTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
