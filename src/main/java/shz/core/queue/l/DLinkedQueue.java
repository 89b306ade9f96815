package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.DSNode;

/**
 * 基于链表的 D队列
 */
public class DLinkedQueue extends LinkedQueue<DSNode> {
    private static final long serialVersionUID = -5150312913490036822L;

    public static DLinkedQueue of() {
        return new DLinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(double e) {
        // Keep the old tail so the new node can be linked after it; on an empty queue the new node
        // becomes head as well.
        DSNode temp = tail;
        tail = DSNode.of(e);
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
    public final double poll() {
        checkEmpty();
        double val = head.val;
        head = head.next();
        // When the last node leaves, tail is cleared too, so head and tail stay null together.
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
    public final double head() {
        checkEmpty();
        return head.val;
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final double tail() {
        checkEmpty();
        return tail.val;
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final double[] toArray() {
        // An empty queue yields the shared empty constant instead of a new array.
        if (size == 0) return ArrayConstant.EMPTY_DOUBLE_ARRAY;
        double[] array = new double[size];
        int idx = 0;
        for (DSNode current = head; current != null; current = current.next())
            array[idx++] = current.val;
        return array;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(DoubleConsumer action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<DSNode>) node -> action.accept(node.val));
    }

}
