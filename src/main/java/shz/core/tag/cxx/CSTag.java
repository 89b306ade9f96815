package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a short value; fields are public and equality is by identity.
 */
public final class CSTag {

    public char tag;
    public short data;

    public CSTag() {
    }

    public CSTag(char tag, short data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CSTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }
}
