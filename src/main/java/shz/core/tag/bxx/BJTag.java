/*
 * Mutable pair of a byte tag and a long data value. Both are reachable as public fields or through
 * accessors, the no-argument constructor leaves both at zero, and toString prints them in decimal.
 */
package shz.core.tag.bxx;

public final class BJTag {

    public byte tag;
    public long data;

    public BJTag() {
    }

    public BJTag(byte tag, long data) {
        this.tag = tag;
        this.data = data;
    }

    public byte getTag() {
        return tag;
    }

    public void setTag(byte tag) {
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
        return "BJTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
