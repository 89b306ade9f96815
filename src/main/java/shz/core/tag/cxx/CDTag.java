package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a double value; fields are public and equality is by identity.
 */
public final class CDTag {

    public char tag;
    public double data;

    public CDTag() {
    }

    public CDTag(char tag, double data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CDTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
