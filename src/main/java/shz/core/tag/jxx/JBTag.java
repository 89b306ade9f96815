/*
 * Mutable pair of a long tag and a byte data value. Both are reachable as public fields or through
 * accessors, the no-argument constructor leaves both at zero, and toString prints them in decimal.
 */
package shz.core.tag.jxx;

public final class JBTag {

    public long tag;
    public byte data;

    public JBTag() {
    }

    public JBTag(long tag, byte data) {
        this.tag = tag;
        this.data = data;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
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
        return "JBTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
