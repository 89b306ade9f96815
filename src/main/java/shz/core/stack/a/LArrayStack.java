package shz.core.stack.a;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import shz.core.ArrayHelp;

/**
 * 堆栈:  E[] (MAX_VALUE)
 *
 */
public class LArrayStack<E> extends ArrayStack {
    private static final long serialVersionUID = 6309614577482850381L;

    /**
     * 运行时类型为 Object[], 不可作为 E[] 对外暴露
     */
    protected E[] es;

    @SuppressWarnings("unchecked")
    public LArrayStack(final int capacity) {
        super(capacity);

        es = (E[]) new Object[capacity];
    }

    /**
     * 初始长度 8
     */
    public LArrayStack() {
        this(DEFAULT_CAPACITY);
    }

    public static <E> LArrayStack<E> of(final int capacity) {
        return new LArrayStack<>(capacity);
    }

    public static <E> LArrayStack<E> of() {
        return new LArrayStack<>();
    }

    /**
     * 新位置填充 null ( Arrays.copyOf 保留 Object[] 运行时类型 )
     */
    @Override
    protected final void resize(final int capacity) {
        this.capacity = capacity;
        es = Arrays.copyOf(es, capacity);
    }

    /**
     * 置空出栈位置, 释放对元素的引用
     */
    @Override
    protected final void setNull(final int index) {
        es[index] = null;
    }

    // -------------------------------

    /**
     * 入栈
     */
    public final void push(final E e) {
        beforePush();
        es[size++] = e;
    }

    /**
     * 出栈
     *
     * @throws java.util.EmptyStackException if this stack is empty
     */
    public final E pop() {
        checkEmpty();

        // 先取值, afterPop 会清空 es[size] 并可能减容
        final E e = es[--size];
        afterPop();
        return e;
    }

    /**
     * 返回栈顶元素 ( 无元素则抛异常 )
     *
     * @return 栈顶元素
     * @throws java.util.EmptyStackException if this stack is empty
     */
    public final E peek() {
        checkEmpty();
        return es[size - 1];
    }

    /**
     * Reverses the order of the elements
     * <p>
     * 反转元素顺序
     */
    public final void reverse() {
        if (size > 1) ArrayHelp.reverse(es, 0, size);
    }

    /**
     * Performs the given action for each element ( top to bottom ) of this stack
     * <p>
     * 对每个元素执行给定的操作
     */
    public final void forEach(final Consumer<? super E> action) {
        Objects.requireNonNull(action);
        int current = size;
        while (current > 0) action.accept(es[--current]);
    }

}
