/*
 * Mutable pair of a char tag and an object payload, both public fields.
 */
package shz.core.tag.cxx;

/**
 * 封装char型标记和对象数据
 *
 * @param <D> 范型数据
 */
public final class CLTag<D> {

    public char tag;

    public D data;

    public CLTag(char tag, D data) {
        this.tag = tag;
        this.data = data;
    }
}
