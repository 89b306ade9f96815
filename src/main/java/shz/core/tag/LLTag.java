/*
 * Mutable pair holding a tag of type T and a data value of type D. Both are reachable as public
 * fields or through getters and setters, and the no-argument constructor leaves both null.
 */
package shz.core.tag;

/**
 * 标签数据方案
 * @param <T> 范型标记
 * @param <D> 范型数据
 */
public final class LLTag<T, D> {

    public T tag;
    public D data;

    public LLTag() {
    }

    public LLTag(T tag, D data) {
        this.tag = tag;
        this.data = data;
    }

    public T getTag() {
        return tag;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LLTag{" +
                "tag=" + tag +
                ", data=" + data +
                '}';
    }

}
