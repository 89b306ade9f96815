package shz.core.stack.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import shz.core.node.DSNode;

/**
 * 链式栈容器 <br>
 * 支持基本类型 {@link double}
 *
 */
public class DLinkedStack extends LinkedStack<DSNode> {

    /**
     * Linked stack of double values; the most recently pushed value sits at head.
     */
    private static final long serialVersionUID = 5671688996962923736L;

    /**
     * 创建一个链式栈
     *
     * @return {@link DLinkedStack}
     */
    public static DLinkedStack of() {
        return new DLinkedStack();
    }

    /**
     * 推入一个元素
     *
     * @param x 元素
     */
    public final void push(double x) {
        // New node becomes head and points at the old head, so the last pushed value is on top.
        DSNode temp = head;
        (head = DSNode.of(x)).next(temp);
        size++;
    }

    /**
     * 拉出一个元素
     *
     * @return x 元素
     * @throws EmptyStackException 空栈异常
     */
    public final double pop() {
        checkEmpty();
        double val = head.val;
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
    public final double peek() {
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
        DSNode tail = head.next(size - 1);
        DSNode temp = head;
        head = head.next();
        temp.next(null);
        tail.next(temp);
    }

    /**
     * 遍历栈
     *
     * @param action 消费策略
     */
    public final void forEach(DoubleConsumer action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<DSNode>) (node) -> action.accept(node.val));
    }
}
