/*
 * Mutable pair of a byte tag and a short data value. Both are reachable as public fields or
 * through accessors, the no-argument constructor leaves both at zero, and toString prints them in
 * decimal.
 */
package shz.core.tag.bxx;

public final class BSTag {

    public byte tag;
    public short data;

    public BSTag() {
    }

    public BSTag(byte tag, short data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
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
        return "BSTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
