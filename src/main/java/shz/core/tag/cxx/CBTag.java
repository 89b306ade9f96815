package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a byte value; fields are public and equality is by identity.
 */
public final class CBTag {

    public char tag;
    public byte data;

    public CBTag() {
    }

    public CBTag(char tag, byte data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CBTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
