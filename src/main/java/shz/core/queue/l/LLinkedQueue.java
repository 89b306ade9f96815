package shz.core.queue.l;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import shz.core.node.LSNode;

/**
 * 基于链表的 L队列
 */
public class LLinkedQueue<E> extends LinkedQueue<LSNode<E>> {
    private static final long serialVersionUID = -6884405230812105129L;

    public static <E> LLinkedQueue<E> of() {
        return new LLinkedQueue<>();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(E e) {
        // Keep the old tail so the new node can be linked after it; on an empty queue the new node
        // becomes head as well.
        LSNode<E> temp = tail;
        tail = LSNode.of(e);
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
    public final E poll() {
        checkEmpty();
        E val = head.val;
        head = head.next();
        // Removing the last node also clears tail, keeping head and tail null together.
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
    public final E head() {
        checkEmpty();
        return head.val;
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final E tail() {
        checkEmpty();
        return tail.val;
    }

    /**
     * 转为对应的列表
     *
     * @return 列表
     */
    public final List<E> toList() {
        // An empty queue returns the immutable Collections.emptyList(); otherwise the result is a
        // new ArrayList that callers may modify.
        if (size == 0) return Collections.emptyList();
        List<E> result = new ArrayList<>(size);
        for (LSNode<E> current = head; current != null; current = current.next())
            result.add(current.val);
        return result;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(Consumer<? super E> action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<LSNode<E>>) node -> action.accept(node.val));
    }

}
