/*
 * Unsynchronized base for the linked queues, holding head, tail and size. It takes no locks, so
 * callers on several threads must synchronize access themselves.
 */
package shz.core.queue.l;

import java.io.Serializable;
import java.util.NoSuchElementException;

import shz.core.node.SNode;

/**
 * 基于链表的队列
 *
 * @see ConcurrentLinkedQueue
 */
public abstract class LinkedQueue<T extends SNode<T>> implements Serializable {
    private static final long serialVersionUID = -4492397622859186327L;

    protected T tail;
    protected T head;
    protected int size;

    /**
     * 返回元素个数
     *
     * @return 元素个数
     */
    public final int size() {
        return size;
    }

    /**
     * 队列是否为空
     *
     * @return 若为空, 则返回 true
     */
    public final boolean isEmpty() {
        return head == null;
    }

    /**
     * 清空所有元素
     */
    public final void clear() {
        // Drops both ends and resets size; the nodes are not unlinked from each other.
        head = null;
        tail = null;
        size = 0;
    }

    /**
     * 检查队列是否为空
     *
     * @throws NoSuchElementException 若队列为空
     */
    protected final void checkEmpty() {
        if (head == null) throw new NoSuchElementException();
    }

}
