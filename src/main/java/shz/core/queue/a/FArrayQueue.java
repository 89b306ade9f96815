/*
 * Keeps float values in a growable circular array: offer writes at the tail index and poll reads
 * at the head index, while size, head, tail and capacity live in the superclass. No method here
 * takes a lock; every call works on those fields directly. offer and poll call the superclass
 * hooks around the array access. Logical index i is stored at slot (head + i) % capacity.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.FloatConsumer;

/**
 * 可变类型 float 数组（循环）队列
 *
 * @see ArrayQueue
 */
public class FArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = 6269080487711584696L;

    //元素表
    protected float[] es;

    public FArrayQueue(int capacity) {
        super(capacity);
        // Sized from the field this.capacity that super has just set, rather than from the
        // argument.
        this.es = new float[this.capacity];
    }

    public FArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static FArrayQueue of(int capacity) {
        return new FArrayQueue(capacity);
    }

    public static FArrayQueue of() {
        return new FArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        float[] temp = new float[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = 0.0F;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(float e) {
        beforeOffer();
        // Writes into tail, the next free slot, after the beforeOffer hook.
        es[tail] = e;
        afterOffer();
    }

    /**
     * 头出队列
     *
     * @return 出队元素
     */
    public final float poll() {
        checkEmpty();
        // Captured before afterPoll, so the value comes from head before the hook updates state.
        float e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回头元素
     *
     * @return 头元素
     */
    public final float head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回尾元素
     *
     * @return 尾元素
     */
    public final float tail() {
        checkEmpty();
        // The last element is one slot before tail, with wraparound: capacity 16 and tail 0 read
        // slot 15.
        return es[tail == 0 ? capacity - 1 : tail - 1];
    }

    /**
     * 返回指定元素
     *
     * @param idx 索引
     * @return 指定元素
     * @exception IndexOutOfBoundsException 索引超出范围
     */
    public final float get(int idx) {
        if (idx >= 0 && idx < size)
            return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转换数组
     *
     * @return 元素表
     */
    public final float[] toArray() {
        if (size == 0)
            return ArrayConstant.EMPTY_FLOAT_ARRAY;
        float[] array = new float[size];
        // idx fills the output while current walks the ring from head to tail.
        for (int idx = 0, current = head; current != tail; current = (current + 1) % capacity)
            array[idx++] = es[current];
        return array;
    }

    /**
     * 循环执行
     *
     * @param action 执行体
     */
    public final void forEach(FloatConsumer action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
