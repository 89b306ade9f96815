/*
 * Mutable pair of a byte tag and a float data value. Both are reachable as public fields or
 * through accessors, and the no-argument constructor leaves the tag at 0 and the data at 0.0f.
 */
package shz.core.tag.bxx;

public final class BFTag {

    public byte tag;
    public float data;

    public BFTag() {
    }

    public BFTag(byte tag, float data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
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
        return "BFTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
