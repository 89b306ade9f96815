/*
 * Holds the head node and element count shared by the typed linked stacks, whose push makes a new
 * node the head and whose pop moves head to its next node, each also adjusting size.
 */
package shz.core.stack.l;

import java.io.Serializable;
import java.util.EmptyStackException;

import shz.core.node.SNode;

/**
 * 链栈容器为栈结构的具体实现
 * 
 *
 * @param <T> 结点的类型
 */
public abstract class LinkedStack<T extends SNode<T>>
        implements Serializable {

    private static final long serialVersionUID = 795486325480647728L;

    protected T head;

    protected int size;

    /**
     * 栈已存有的元素的个数
     * 
     * @return size 存储元素的个数
     */
    public final int size() {
        return size;
    }

    /**
     * 检查栈容器是否为空
     * 
     * @return 栈容器是否为空
     */
    public final boolean isEmpty() {
        // Judged by head rather than by size.
        return head == null;
    }

    /**
     * 清空栈
     */
    public final void clear() {
        head = null;
        size = 0;
    }

    protected final void checkEmpty() {
        if (head == null) throw new EmptyStackException();
    }
}
