package shz.core.stack.l;

import java.util.Objects;
import java.util.function.Consumer;

import shz.core.node.LSNode;

/**
 * 链式栈容器 <br>
 * 支持引用类型 {@link E}
 *
 * @param <E> 容器支持的类型
 */
public class LLinkedStack<E> extends LinkedStack<LSNode<E>> {

    private static final long serialVersionUID = -8647539114360872532L;

    /**
     * 创建一个链式栈
     *
     * @return {@link LLinkedStack}
     */
    public static <E> LLinkedStack<E> of() {
        return new LLinkedStack<>();
    }

    /**
     * 推入一个元素
     *
     * @param x 元素
     */
    public final void push(E x) {
        // New node becomes head and points at the old head, so the last pushed value is on top.
        LSNode<E> temp = head;
        (head = LSNode.of(x)).next(temp);
        size++;
    }

    /**
     * 拉出一个元素
     *
     * @return 元素
     * @throws EmptyStackException 空栈异常
     */
    public final E pop() {
        checkEmpty();
        E val = head.val;
        head = head.next();
        size--;
        return val;
    }

    /**
     * 获取一个元素而不拉出
     *
     * @return 元素
     * @throws EmptyStackException 空栈异常
     */
    public final E peek() {
        checkEmpty();
        return head.val;
    }

    /**
     * 反转
     */
    public final void reverse() {
        // With zero or one element the order is already reversed.
        if (size <= 1) return;
        head.reverse();
        // After head.reverse(), the first node is moved behind the node size-1 steps along and its
        // successor becomes head; size is unchanged.
        LSNode<E> tail = head.next(size - 1);
        LSNode<E> temp = head;
        head = head.next();
        temp.next(null);
        tail.next(temp);
    }

    /**
     * 遍历栈
     *
     * @param action 消费策略
     */
    public final void forEach(Consumer<? super E> action) {
        Objects.requireNonNull(action);
        // Visits starting at head, the top of the stack.
        if (head != null) head.forEach((Consumer<LSNode<E>>) (node) -> action.accept(node.val));
    }
}
