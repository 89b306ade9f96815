/*
 * Mutable pair of a boolean tag and an object payload, both public fields.
 */
package shz.core.tag.zxx;

/**
 * 封装boolean型标记和对象数据
 *
 * @param <D> 范型数据
 */
public final class ZLTag<D> {

    public boolean tag;

    public D data;

    public ZLTag(boolean tag, D data) {
        this.tag = tag;
        this.data = data;
    }
}
