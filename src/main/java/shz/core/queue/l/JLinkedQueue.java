package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.JSNode;

/**
 * 基于链表的 J队列
 */
public class JLinkedQueue extends LinkedQueue<JSNode> {
    private static final long serialVersionUID = 2797415927091859590L;

    public static JLinkedQueue of() {
        return new JLinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(long e) {
        // The old tail is saved first; the new node is linked after it, or becomes head too when
        // the queue was empty.
        JSNode temp = tail;
        tail = JSNode.of(e);
        if (head == null) head = tail;
        else temp.next(tail);
        size++;
    }

    /**
     * 出队
     *
     * @return 元素
     * @throws NoSuchElementException 队列为空
     */
    public final long poll() {
        checkEmpty();
        long val = head.val;
        head = head.next();
        // When the queue empties, tail is cleared too, so it never refers to a node that has left
        // the queue.
        if (head == null) tail = null;
        size--;
        return val;
    }

    /**
     * 返回队头的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final long head() {
        checkEmpty();
        return head.val;
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final long tail() {
        checkEmpty();
        return tail.val;
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final long[] toArray() {
        // An empty queue returns the shared empty constant rather than allocating.
        if (size == 0) return ArrayConstant.EMPTY_LONG_ARRAY;
        long[] array = new long[size];
        int idx = 0;
        for (JSNode current = head; current != null; current = current.next())
            array[idx++] = current.val;
        return array;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(LongConsumer action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<JSNode>) node -> action.accept(node.val));
    }

}
