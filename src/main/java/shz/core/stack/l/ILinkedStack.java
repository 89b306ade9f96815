package shz.core.stack.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import shz.core.node.ISNode;

/**
 * 链式栈容器 <br>
 * 支持基本类型 {@link int}
 *
 */
public class ILinkedStack extends LinkedStack<ISNode> {

    /**
     * Linked stack of int values; the most recently pushed value sits at head.
     */
    private static final long serialVersionUID = 4805742343136915833L;

    /**
     * 创建一个链式栈
     *
     * @return {@link ILinkedStack}
     */
    public static ILinkedStack of() {
        return new ILinkedStack();
    }

    /**
     * 推入一个元素
     *
     * @param x 元素
     */
    public final void push(int x) {
        // New node becomes head and points at the old head, so the last pushed value is on top.
        ISNode temp = head;
        (head = ISNode.of(x)).next(temp);
        size++;
    }

    /**
     * 拉出一个元素
     *
     * @return x 元素
     * @throws EmptyStackException 空栈异常
     */
    public final int pop() {
        checkEmpty();
        int val = head.val;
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
    public final int peek() {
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
        ISNode tail = head.next(size - 1);
        ISNode temp = head;
        head = head.next();
        temp.next(null);
        tail.next(temp);
    }

    /**
     * 遍历栈
     *
     * @param action 消费策略
     */
    public final void forEach(IntConsumer action) {
        Objects.requireNonNull(action);
        if (head != null) head.forEach((Consumer<ISNode>) (node) -> action.accept(node.val));
    }
}
