/*
 * Mutable pair of a byte tag and a byte data value. Both are reachable as public fields or through
 * accessors, the no-argument constructor leaves both at zero, and toString prints them in decimal.
 */
package shz.core.tag.bxx;

public final class BBTag {

    public byte tag;
    public byte data;

    public BBTag() {
    }

    public BBTag(byte tag, byte data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BBTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
