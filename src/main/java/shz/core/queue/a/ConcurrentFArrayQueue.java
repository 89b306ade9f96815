/*
 * Keeps float values in a growable circular array: offer writes at the tail index and poll reads
 * at the head index, while size, head, tail and capacity live in the superclass. Calls that change
 * the queue (offer and poll) hold the write lock and call the superclass hooks around the slot
 * access. Read-only calls hold the read lock. Every lock is released in a finally block, so an
 * exception thrown inside still unlocks. Logical positions map onto the array modulo capacity, so
 * logical index 0 is always the slot at head.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.FloatConsumer;

/**
 * 线程安全的可变类型 float 数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentFArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -257813864609574916L;

    //元素表
    protected float[] es;

    public ConcurrentFArrayQueue(int capacity) {
        super(capacity);
        // Sizes the array from the field this.capacity, which super has just set, rather than from
        // the argument.
        this.es = new float[this.capacity];
    }

    public ConcurrentFArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentFArrayQueue of(int capacity) {
        return new ConcurrentFArrayQueue(capacity);
    }

    public static ConcurrentFArrayQueue of() {
        return new ConcurrentFArrayQueue();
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
        // Resets a vacated slot to the float default value.
        es[i] = 0.0F;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(float e) {
        writeLock.lock();
        try {
            // The hook runs before the write, and es[tail] is then the slot that receives the new
            // value.
            beforeOffer();
            es[tail] = e;
            afterOffer();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 头出队列
     *
     * @return 出队元素
     */
    public final float poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // The value is read before afterPoll, so the result comes from the slot as it was
            // before the hook updates state.
            float e = es[head];
            afterPoll();
            return e;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 返回头元素
     *
     * @return 头元素
     */
    public final float head() {
        readLock.lock();
        try {
            checkEmpty();
            return es[head];
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 返回尾元素
     *
     * @return 尾元素
     */
    public final float tail() {
        readLock.lock();
        try {
            checkEmpty();
            // The last element sits just before tail, wrapping to the array end when tail is 0.
            // Example: capacity 8, tail 0 reads index 7.
            return es[tail == 0 ? capacity - 1 : tail - 1];
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 返回指定元素
     *
     * @param idx 索引
     * @return 指定元素
     * @exception IndexOutOfBoundsException 索引超出范围
     */
    public final float get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 6, capacity 8, idx 3 maps to slot (6 + 3) % 8 = 1.
            return es[(head + idx) % capacity];
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 转换数组
     *
     * @return 元素表
     */
    public final float[] toArray() {
        readLock.lock();
        try {
            if (size == 0)
                return ArrayConstant.EMPTY_FLOAT_ARRAY;
            float[] array = new float[size];
            // Walks from head to tail with wraparound, filling the result in logical order.
            for (int idx = 0, current = head; current != tail; current = (current + 1) % capacity)
                array[idx++] = es[current];
            return array;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 循环执行
     *
     * @param action 执行体
     */
    public final void forEach(FloatConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action runs inside the locked section, once per element from head to tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
