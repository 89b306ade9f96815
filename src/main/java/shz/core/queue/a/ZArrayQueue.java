/*
 * Stores boolean values in a wrap-around array queue built on ArrayQueue's head, tail, size and
 * capacity fields. offer and poll touch only the slot at tail or head and leave the index
 * bookkeeping to inherited hooks, while get, toArray and forEach read from head onward modulo
 * capacity.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.BooleanConsumer;

/**
 * 基于数组的 Z队列
 */
public class ZArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = -8358172019805696725L;

    protected boolean[] es = new boolean[this.capacity];

    public ZArrayQueue(int capacity) {
        super(capacity);
    }

    public ZArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ZArrayQueue of(int capacity) {
        return new ZArrayQueue(capacity);
    }

    public static ZArrayQueue of() {
        return new ZArrayQueue();
    }

    /**
     * Rebuilds the array at the new capacity, copying element i from slot (i + head) % old
     * capacity; the old capacity is still in this.capacity during the loop. E.g. capacity 3, head
     * 1, size 3 copies slots 1, 2, 0 into a new array of 6, then head is 0 and tail is 3.
     */
    @Override
    protected final void resize(int capacity) {
        boolean[] temp = new boolean[capacity];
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
        // false is a boolean array's default value, the nearest thing to clearing a slot.
        es[i] = false;
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(boolean e) {
        beforeOffer();
        es[tail] = e;
        afterOffer();
    }

    /**
     * 出队
     *
     * @return 元素
     */
    public final boolean poll() {
        checkEmpty();
        boolean e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回队头的值
     *
     * @return 值
     */
    public final boolean head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     */
    public final boolean tail() {
        checkEmpty();
        return es[tail == 0 ? (capacity - 1) : (tail - 1)];
    }

    /**
     * 返回指定下标的值
     *
     * @param idx 下标
     * @return 值
     * @throws IndexOutOfBoundsException 下标越界
     */
    public final boolean get(int idx) {
        // Valid only for 0 <= idx < size; any other index throws, even one that falls inside the
        // array.
        if (idx >= 0 && idx < size) return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final boolean[] toArray() {
        // An empty queue returns the shared empty constant rather than a new array.
        if (size == 0) return ArrayConstant.EMPTY_BOOLEAN_ARRAY;
        boolean[] array = new boolean[size];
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
    public final void forEach(BooleanConsumer action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
