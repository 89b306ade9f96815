package shz.core.tag.cxx;

/**
 * Mutable pair of a char tag and a float value; fields are public and equality is by identity.
 */
public final class CFTag {

    public char tag;
    public float data;

    public CFTag() {
    }

    public CFTag(char tag, float data) {
        this.tag = tag;
        this.data = data;
    }

    public char getTag() {
        return tag;
    }

    public void setTag(char tag) {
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
        return "CFTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
