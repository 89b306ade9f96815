package shz.core.structure;

/**
 * 过滤器容器
 * 
 *
 */
public interface FilterContainer {

    /**
     * 推入一个元素
     * 
     * @param element 元素
     */
    void push(Object element);

    /**
     * 推入若干个元素
     * 
     * @param elements 元素
     */
    void push(Object... elements);

    /**
     * 判断元素是否存在容器中
     * 
     * @param element 元素
     * @return 是否存在容器中
     */
    boolean contain(Object element);

    /**
     * 判断一组元素是否都存在于容器中 <br>
     * 
     * @see #contain(Object)
     * 
     * @param elements 元素
     * @return 所有元素都存在于容器中时返回真，否则返回假
     */
    boolean contain(Object... elements);
}
