package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.ISNode;

/**
 * 基于链表的 I队列
 */
public class ILinkedQueue extends LinkedQueue<ISNode> {
    private static final long serialVersionUID = -5641607672148038213L;

    public static ILinkedQueue of() {
        return new ILinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(int e) {
        // Keep the old tail so the new node can be linked after it; on an empty queue the new node
        // is both head and tail.
        ISNode temp = tail;
        tail = ISNode.of(e);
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
    public final int poll() {
        checkEmpty();
        int val = head.val;
        head = head.next();
        // Removing the last node clears tail as well, so the next offer starts a fresh chain.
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
    public final int head() {
        checkEmpty();
        return head.val;
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final int tail() {
        checkEmpty();
        return tail.val;
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final int[] toArray() {
        if (size == 0) return ArrayConstant.EMPTY_INT_ARRAY;
        int[] array = new int[size];
        int idx = 0;
        for (ISNode current = head; current != null; current = current.next())
            array[idx++] = current.val;
        return array;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(IntConsumer action) {
        Objects.requireNonNull(action);
        // On an empty queue head is null and the action is never called.
        if (head != null) head.forEach((Consumer<ISNode>) node -> action.accept(node.val));
    }

}
