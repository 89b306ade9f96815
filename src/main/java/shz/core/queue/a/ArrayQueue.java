/*
 * Base for circular-buffer queues of primitives. Subclasses own the element array and implement
 * resize and setNull, while this class keeps head, tail, size and capacity and decides when to
 * grow or shrink. A subclass offer must call beforeOffer, store at tail, then afterOffer; poll
 * reads at head, then calls afterPoll. One slot is kept free, so head == tail means empty and size
 * never reaches capacity.
 */
package shz.core.queue.a;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * 数组队列
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 非线程安全
 */
public abstract class ArrayQueue implements RandomAccess, Serializable {
    private static final long serialVersionUID = 5816089846700495130L;

    protected static final int DEFAULT_CAPACITY = 8;

    /**
     * 容量
     */
    protected int capacity;
    /**
     * 当前数量
     */
    protected int size;

    /**
     * 尾节点索引
     */
    protected int tail;
    /**
     * 头节点索引
     */
    protected int head;

    ArrayQueue(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException();
        }
        // The extra slot is the free one. Example: a requested capacity of 8 allocates 9 slots and
        // holds up to 8 elements.
        this.capacity = capacity + 1;
    }

    /**
     * 获取队列的长度
     *
     * @return 队列的长度
     */
    public final int size() {
        return size;
    }

    /**
     * 队列是否为空
     *
     * @return 是否为空
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * 清空队列
     */
    public final void clear() {
        head = tail = 0;
        size = 0;
    }

    /**
     * 判断队列是否为空
     *
     * @throws NoSuchElementException 当队列为空时抛出
     */
    protected final void checkEmpty() {
        if (size == 0) throw new NoSuchElementException();
    }

    /**
     * 插入元素之前的回调
     */
    protected final void beforeOffer() {
        // Grows only when the buffer is full. Example: 9 becomes 18 (doubling below 64), and 64
        // becomes 96 (×1.5). A negative result from int overflow is clamped to Integer.MAX_VALUE.
        if (size == capacity - 1) {
            if (capacity == Integer.MAX_VALUE) throw new OutOfMemoryError();

            final int newCap = capacity >= 64 ?
                    capacity + (capacity >> 1) :
                    capacity << 1;
            resize(newCap < 0 ? Integer.MAX_VALUE : newCap);
        }
    }

    /**
     * 调整容量
     *
     * @param newCapacity 新的容量
     */
    protected abstract void resize(int newCapacity);

    /**
     * 插入元素之后的回调
     */
    protected final void afterOffer() {
        // The modulo wraps tail back to slot 0 after the last slot.
        tail = (tail + 1) % capacity;
        ++size;
    }

    /**
     * 删除元素之后的回调
     */
    protected final void afterPoll() {
        // The old head slot is zeroed before head moves past it.
        setNull(head);
        head = (head + 1) % capacity;
        --size;

        reduce();
    }

    /**
     * Shrinks after removals; size + 1 counts the free slot. Above 64, example: capacity 100, size
     * 20 gives newCap 31, and 31 + 15 = 46 <= 100, so it shrinks to 31. At 64 or below, example:
     * capacity 18, size 3 gives 4 <= 18 >>> 2 = 4, so it halves to 9.
     */
    private void reduce() {
        if (capacity > 64) {
            final int newCap = (size + 1) + ((size + 1) >> 1);
            if (newCap + (newCap >> 1) <= capacity) resize(newCap);
        } else {
            if ((size + 1) <= (capacity >>> 2)) resize(capacity >> 1);
        }
    }

    /**
     * 设置空元素
     *
     * @param i 待设置的索引
     */
    protected abstract void setNull(int i);

    /**
     * 删除尾节点<br>
     * 当队列为空时不做任何操作
     */
    public final void removeTail() {

        if (size == 0) return;

        // Steps tail back one slot, wrapping from 0 to the last index; that slot then holds the
        // removed element.
        if (tail == 0) tail = capacity - 1;
        else --tail;
        setNull(tail);
        --size;

        reduce();
    }
}
