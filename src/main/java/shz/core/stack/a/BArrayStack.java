package shz.core.stack.a;

import java.util.Arrays;
import java.util.Objects;

import shz.core.ArrayHelp;
import shz.core.function.ByteConsumer;

/**
 * 堆栈:  byte[] (MAX_VALUE)
 *
 */
public class BArrayStack extends ArrayStack {
    private static final long serialVersionUID = 1559562665480029135L;

    protected byte[] es;

    public BArrayStack(final int capacity) {
        super(capacity);

        es = new byte[capacity];
    }

    /**
     * 初始长度 8
     */
    public BArrayStack() {
        this(DEFAULT_CAPACITY);
    }

    public static BArrayStack of(final int capacity) {
        return new BArrayStack(capacity);
    }

    public static BArrayStack of() {
        return new BArrayStack();
    }

    /**
     * Callers never pass a capacity smaller than size, so Arrays.copyOf keeps every live element
     * and fills any new slots with 0.
     */
    @Override
    protected final void resize(final int capacity) {
        this.capacity = capacity;
        es = Arrays.copyOf(es, capacity);
    }

    @Override
    protected final void setNull(final int index) {
        es[index] = 0;
    }

    // -------------------------------

    /**
     * 入栈
     */
    public final void push(final byte e) {
        // Growing first guarantees size < capacity, so es[size] is in bounds before the
        // post-increment.
        beforePush();
        es[size++] = e;
    }

    /**
     * 出栈
     * <p>
     * A hint: To iterate over the elements in a stack, we will always use the {@code foreach} loop ( instead of {@code while} loop );
     * <p>
     * 提示: 要迭代堆栈中的元素, 请使用 {@link #forEach} 而不是 {@code while} 循环
     */
    public final byte pop() {
        checkEmpty();

        // Decrement and read before afterPop, because afterPop zeroes es[size] and may shrink the
        // array.
        final byte e = es[--size];
        afterPop();
        return e;
    }

    /**
     * 返回栈顶元素 ( 无元素则抛异常 )
     *
     * @return 栈顶元素
     * @throws java.util.EmptyStackException if this stack is empty
     */
    public final byte peek() {
        checkEmpty();
        return es[size - 1];
    }

    /**
     * Reverses the order of the elements
     * <p>
     * 反转元素顺序
     */
    public final void reverse() {
        // Only the live range [0, size) is reversed, so the old bottom becomes the top.
        if (size > 1) ArrayHelp.reverse(es, 0, size);
    }

    /**
     * Performs the given action for each element ( top to bottom ) of this stack
     * <p>
     * 对每个元素执行给定的操作
     */
    public final void forEach(final ByteConsumer action) {
        Objects.requireNonNull(action);
        // Walks from index size - 1 down to 0 without popping, so size and capacity stay
        // unchanged.
        int current = size;
        while (current > 0) action.accept(es[--current]);
    }

}
