/*
 * Keeps long values in a growable circular array: offer writes at the tail index and poll reads at
 * the head index, while size, head, tail and capacity come from the superclass. offer and poll
 * hold the write lock and call the superclass hooks around the array access. head, tail, get,
 * toArray and forEach hold the read lock. Each lock is released in finally, so an exception raised
 * inside does not leave it held. Logical index i is stored at slot (head + i) % capacity.
 */
package shz.core.queue.a;

import java.util.Objects;
import java.util.function.LongConsumer;

import shz.core.constant.ArrayConstant;

/**
 * 线程安全的可变类型 long 数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentJArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = 6725856079593392400L;

    //元素表
    protected long[] es;

    public ConcurrentJArrayQueue(int capacity) {
        super(capacity);
        // Reads the field this.capacity after super has set it, so the array matches the value the
        // superclass tracks.
        this.es = new long[this.capacity];
    }

    public ConcurrentJArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentJArrayQueue of(int capacity) {
        return new ConcurrentJArrayQueue(capacity);
    }

    public static ConcurrentJArrayQueue of() {
        return new ConcurrentJArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        long[] temp = new long[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        // Resets a vacated slot to the long default value.
        es[i] = 0L;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(long e) {
        writeLock.lock();
        try {
            beforeOffer();
            // Writes at tail, the next free slot, after the beforeOffer hook has run.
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
    public final long poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // Read before afterPoll, so the result is the value at head before the hook updates
            // state.
            long e = es[head];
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
    public final long head() {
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
    public final long tail() {
        readLock.lock();
        try {
            checkEmpty();
            // Steps back one slot from tail, wrapping to capacity - 1 when tail is 0: capacity 8
            // with tail 0 reads slot 7.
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
    public final long get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 5, capacity 8, idx 4 maps to slot 1.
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
    public final long[] toArray() {
        readLock.lock();
        try {
            if (size == 0)
                return ArrayConstant.EMPTY_LONG_ARRAY;
            long[] array = new long[size];
            // Follows the ring from head to tail so the output keeps logical order.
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
    public final void forEach(LongConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action runs inside the locked section, visiting elements from head to tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
