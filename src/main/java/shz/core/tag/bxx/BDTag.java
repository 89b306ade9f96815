/*
 * Mutable pair of a byte tag and a double data value. Both are reachable as public fields or
 * through accessors, and the no-argument constructor leaves the tag at 0 and the data at 0.0.
 */
package shz.core.tag.bxx;

public final class BDTag {

    public byte tag;
    public double data;

    public BDTag() {
    }

    public BDTag(byte tag, double data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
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
        return "BDTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
