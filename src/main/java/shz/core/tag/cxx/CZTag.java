package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a boolean value read through isData; fields are public and
 * equality is by identity.
 */
public final class CZTag {

    public char tag;
    public boolean data;

    public CZTag() {
    }

    public CZTag(char tag, boolean data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CZTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
