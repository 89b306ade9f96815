/*
 * Keeps short values in a growable circular array: offer writes at the tail index and poll reads
 * at the head index, while size, head, tail and capacity are held by the superclass. The two calls
 * that change the queue hold the write lock and call the superclass hooks around the slot access.
 * Read-only calls hold the read lock. finally blocks release each lock even when an exception is
 * thrown inside. Logical position i maps to slot (head + i) % capacity.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.ShortConsumer;

/**
 * 线程安全的可变类型 short 数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentSArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -4026297785611182493L;

    //元素表
    protected short[] es;

    public ConcurrentSArrayQueue(int capacity) {
        super(capacity);
        // Takes its length from the field this.capacity as set by super, not from the raw
        // argument.
        this.es = new short[this.capacity];
    }

    public ConcurrentSArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentSArrayQueue of(int capacity) {
        return new ConcurrentSArrayQueue(capacity);
    }

    public static ConcurrentSArrayQueue of() {
        return new ConcurrentSArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        short[] temp = new short[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        // Resets a vacated slot to the short default value, 0.
        es[i] = 0;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(short e) {
        writeLock.lock();
        try {
            beforeOffer();
            // Writes into tail, the next free slot, once the beforeOffer hook has run.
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
    public final short poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // Read before afterPoll, so the result is the value at head before the hook updates
            // state.
            short e = es[head];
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
    public final short head() {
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
    public final short tail() {
        readLock.lock();
        try {
            checkEmpty();
            // Steps back one slot from tail, wrapping to capacity - 1: capacity 16 with tail 0
            // reads slot 15.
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
    public final short get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 10, capacity 16, idx 9 maps to slot 3.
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
    public final short[] toArray() {
        readLock.lock();
        try {
            if (size == 0)
                return ArrayConstant.EMPTY_SHORT_ARRAY;
            short[] array = new short[size];
            // idx fills the output while current moves around the ring from head to tail.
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
    public final void forEach(ShortConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action is called inside the locked section for each element, from head to tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
