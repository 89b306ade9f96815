package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a long value; fields are public and equality is by identity.
 */
public final class CJTag {

    public char tag;
    public long data;

    public CJTag() {
    }

    public CJTag(char tag, long data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CJTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
