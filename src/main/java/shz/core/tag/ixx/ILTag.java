/*
 * Mutable pair of an int tag and an object payload. The no-argument constructor leaves 0 and null
 * until the setters or fields are written.
 */
package shz.core.tag.ixx;

/**
 * 封装int型标记和对象数据
 *
 * @param <D> 范型数据
 */
public final class ILTag<D> {

    public int tag;

    public D data;

    public ILTag() {
    }

    public ILTag(int tag, D data) {
        this.tag = tag;
        this.data = data;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setData(D data) {
        this.data = data;
    }
}
