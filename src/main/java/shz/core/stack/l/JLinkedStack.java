package shz.core.stack.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import shz.core.node.JSNode;

/**
 * 链式栈容器 <br>
 * 支持基本类型 {@link long}
 *
 */
public class JLinkedStack extends LinkedStack<JSNode> {

    /**
     * Linked stack of long values; the most recently pushed value sits at head.
     */
    private static final long serialVersionUID = 6355529978928983511L;

    /**
     * 创建一个链式栈
     *
     * @return {@link JLinkedStack}
     */
    public static JLinkedStack of() {
        return new JLinkedStack();
    }

    /**
     * 推入一个元素
     *
     * @param x 元素
     */
    public final void push(long x) {
        // New node becomes head and points at the old head, so the last pushed value is on top.
        JSNode temp = head;
        (head = JSNode.of(x)).next(temp);
        size++;
    }

    /**
     * 拉出一个元素
     *
     * @return x 元素
     * @throws EmptyStackException 空栈异常
     */
    public final long pop() {
        checkEmpty();
        long val = head.val;
        head = head.next();
        size--;
        return val;
    }

    /**
     * 获取一个元素而不拉出
     *
     * @return x 元素
     * @throws EmptyStackException 空栈异常
     */
    public final long peek() {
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
        JSNode tail = head.next(size - 1);
        JSNode temp = head;
        head = head.next();
        temp.next(null);
        tail.next(temp);
    }

    /**
     * 遍历栈
     *
     * @param action 消费策略
     */
    public final void forEach(LongConsumer action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<JSNode>) (node) -> action.accept(node.val));
    }
}
