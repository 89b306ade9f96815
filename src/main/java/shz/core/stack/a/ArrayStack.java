package shz.core.stack.a;

import java.io.Serializable;
import java.util.EmptyStackException;

/**
 * 堆栈:  Array (MAX_VALUE)
 *
 */
public abstract class ArrayStack implements Serializable {
    private static final long serialVersionUID = -8049435863541900492L;

    protected static final int DEFAULT_CAPACITY = 8;


    /**
     * 实际长度
     */
    protected int size;

    /**
     * 堆栈容量 ( size 达到 capacity 时, 扩容 )
     */
    protected int capacity;

    ArrayStack(final int capacity) {
        // A capacity of 0 could never grow, since doubling 0 stays 0, and push would then write
        // past the array.
        if (capacity < 1) throw new IllegalArgumentException();

        this.capacity = capacity;
    }


    /**
     * Returns the size of this stack
     * <p>
     * 返回堆栈长度
     *
     * @return size of this stack
     */
    public final int size() {
        return size;
    }

    /**
     * Returns {@code true} if this stack is empty
     * <p>
     * 堆栈是否为空
     *
     * @return {@code true} if this stack is empty
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Removes all the stack elements
     * <p>
     * 删除堆栈元素
     */
    public final void clear() {
        size = 0;
    }

    /**
     * @throws EmptyStackException if this stack is empty
     */
    protected final void checkEmpty() {
        if (size == 0) throw new EmptyStackException();
    }

    /**
     * 元素入栈前安全检查, 确认是否要扩容
     * <p>
     * 仅当 size 达到 capacity 时, 扩容
     *
     * @throws OutOfMemoryError if the length of array must greater than {@link Integer#MAX_VALUE}
     */
    protected final void beforePush() {
        if (size == capacity) {
            // No Java array can be longer than Integer.MAX_VALUE, so growth stops here.
            if (size == Integer.MAX_VALUE) throw new OutOfMemoryError();

            final int newCap;
            // Capacity doubles while small and grows by 1.5 times from 64 up: 8 → 16 → 32 → 64 →
            // 96.
            if (capacity >= 64)
                newCap = capacity + (capacity >> 1); // capacity * 1.5
            else
                newCap = capacity << 1; // capacity * 2 
            // For a large capacity, adding half of it overflows int to a negative value, so the
            // result is clamped to Integer.MAX_VALUE.
            resize(newCap < 0 ? Integer.MAX_VALUE : newCap);
        }
    }

    /**
     * 扩容堆栈
     *
     * @param capacity 新容量
     * @throws NegativeArraySizeException if the given capacity is negative
     * @throws OutOfMemoryError           if the length of array must greater than {@link Integer#MAX_VALUE}
     */
    protected abstract void resize(final int capacity);

    /**
     * 元素出栈后安全检查, 确认是否要减容
     * <p>
     * capacity 不大于 64 时, 仅当 {@code size + 1 <= capacity >>> 2} 时才将现有 capacity 的容量减半, 即
     *
     * <pre> {@code
     * capacity = capacity >> 1;
     * } </pre>
     * <p>
     * capacity 大于 64 时, 新容量为 {@code (size + 1) * 1.5}, 仅当新容量的 1.5 倍不超过 capacity 时才减容
     */
    protected final void afterPop() {
        // Callers decrement size first, so size now indexes the popped slot.
        setNull(size); // 清除出栈位置的元素
        reduce();
    }

    /**
     * Example for a capacity of 64 or less: 64 halves to 32 once size is 15. Capacities below 4
     * never shrink because capacity >>> 2 is 0, so capacity never reaches 0.
     */
    private void reduce() {
        if (capacity > 64) {
            // 对于大尺寸的缓冲减容尽量延后
            final int newCap = (size + 1) + ((size + 1) >> 1); // (size + 1) * 1.5
            // Example: capacity 200 and size 50 give newCap 76. Since 76 + 38 = 114 ≤ 200, the
            // stack shrinks to 76. newCap is always greater than size.
            if (newCap + (newCap >> 1) <= capacity) resize(newCap);
        } else {
            // (size + 1) * 4 <= capacity
            if (size + 1 <= capacity >>> 2) resize(capacity >> 1);
        }
    }

    /**
     * 清除元素 ( 出栈时调用 )
     *
     * @param index 要清除的索引
     */
    protected abstract void setNull(final int index);

}
