/*
 * Keeps long values in a ring buffer on a long array, using head, tail, size and capacity
 * inherited from ArrayQueue. offer writes at tail and poll reads at head, each between calls to
 * base hooks, and resize unrolls the ring into a fresh array.
 */
package shz.core.queue.a;

import java.util.Objects;
import java.util.function.LongConsumer;

import shz.core.constant.ArrayConstant;

/**
 * 基于数组的 J队列
 */
public class JArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = 3250673406272799783L;

    /**
     * Field initializers run after super(capacity) returns, so this.capacity already holds the
     * constructor's value here.
     */
    protected long[] es = new long[this.capacity];

    public JArrayQueue(int capacity) {
        super(capacity);
    }

    public JArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static JArrayQueue of(int capacity) {
        return new JArrayQueue(capacity);
    }

    public static JArrayQueue of() {
        return new JArrayQueue();
    }

    /**
     * Copies the size values in queue order to slots 0 to size - 1 of a new array. It reads with
     * the old capacity, which is why this.capacity changes only after the loop, and the new
     * capacity must be at least size. E.g. capacity 4, head 2, size 3 copies slots 2, 3, 0 into a
     * new array of 8, then head is 0 and tail is 3.
     */
    @Override
    protected final void resize(int capacity) {
        long[] temp = new long[capacity];
        for (int i = 0; i < size; i++) {
            temp[i] = es[(i + head) % this.capacity];
        }
        this.capacity = capacity;
        this.head = 0;
        this.tail = size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = 0;
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(long e) {
        beforeOffer();
        es[tail] = e;
        afterOffer();
    }

    /**
     * 出队
     *
     * @return 元素
     */
    public final long poll() {
        checkEmpty();
        long e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回队头的值
     *
     * @return 值
     */
    public final long head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     */
    public final long tail() {
        checkEmpty();
        // tail is the next free slot, so the last value sits one before it, wrapping from 0 to
        // capacity - 1.
        return es[tail == 0 ? (capacity - 1) : (tail - 1)];
    }

    /**
     * 返回指定下标的值
     *
     * @param idx 下标
     * @return 值
     * @throws IndexOutOfBoundsException 下标越界
     */
    public final long get(int idx) {
        if (idx >= 0 && idx < size) return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final long[] toArray() {
        if (size == 0) return ArrayConstant.EMPTY_LONG_ARRAY;
        long[] array = new long[size];
        int idx = 0;
        for (int current = head; current != tail; current = (current + 1) % capacity)
            array[idx++] = es[current];
        return array;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(LongConsumer action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
