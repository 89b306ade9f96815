/*
 * Keeps int values in a growable circular array: offer writes at the tail index and poll reads at
 * the head index, while size, head, tail and capacity come from the superclass. No method here
 * takes a lock; each call reads and updates those fields directly. offer and poll call the
 * superclass hooks around the array access. Logical index i lives at slot (head + i) % capacity.
 */
package shz.core.queue.a;

import java.util.Objects;
import java.util.function.IntConsumer;

import shz.core.constant.ArrayConstant;

/**
 * 可变类型 int 数组（循环）队列
 *
 * @see ArrayQueue
 */
public class IArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = -5227331772262578738L;

    //元素表
    protected int[] es;

    public IArrayQueue(int capacity) {
        super(capacity);
        // Takes its length from the field this.capacity as set by super.
        this.es = new int[this.capacity];
    }

    public IArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static IArrayQueue of(int capacity) {
        return new IArrayQueue(capacity);
    }

    public static IArrayQueue of() {
        return new IArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        int[] temp = new int[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = 0;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(int e) {
        beforeOffer();
        // Stores at tail, the next free slot, once beforeOffer has run.
        es[tail] = e;
        afterOffer();
    }

    /**
     * 头出队列
     *
     * @return 出队元素
     */
    public final int poll() {
        checkEmpty();
        // Read before afterPoll, so the result is the value at head before the hook updates state.
        int e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回头元素
     *
     * @return 头元素
     */
    public final int head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回尾元素
     *
     * @return 尾元素
     */
    public final int tail() {
        checkEmpty();
        // Steps back one slot from tail, wrapping to capacity - 1 when tail is 0: capacity 8 reads
        // slot 7.
        return es[tail == 0 ? capacity - 1 : tail - 1];
    }

    /**
     * 返回指定元素
     *
     * @param idx 索引
     * @return 指定元素
     * @exception IndexOutOfBoundsException 索引超出范围
     */
    public final int get(int idx) {
        if (idx >= 0 && idx < size)
            return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转换数组
     *
     * @return 元素表
     */
    public final int[] toArray() {
        if (size == 0)
            return ArrayConstant.EMPTY_INT_ARRAY;
        int[] array = new int[size];
        // Walks the ring from head to tail so the result keeps logical order.
        for (int idx = 0, current = head; current != tail; current = (current + 1) % capacity)
            array[idx++] = es[current];
        return array;
    }

    /**
     * 循环执行
     *
     * @param action 执行体
     */
    public final void forEach(IntConsumer action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
