/*
 * Keeps boolean values in a growable circular array: offer writes at the tail index and poll reads
 * at the head index, while size, head, tail and capacity live in the superclass. offer and poll
 * hold the write lock and call the superclass hooks around the array access. head, tail, get,
 * toArray and forEach hold the read lock. Every lock is released in a finally block, so exceptions
 * thrown inside leave no lock held. Logical index i is stored at slot (head + i) % capacity, so
 * index 0 is always at head.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.BooleanConsumer;

/**
 * 线程安全的可变类型 boolean 数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentZArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -8577117644571537165L;

    //元素表
    protected boolean[] es;

    public ConcurrentZArrayQueue(int capacity) {
        super(capacity);
        // Sized from the field this.capacity, which super has just set, so the array agrees with
        // the superclass.
        this.es = new boolean[this.capacity];
    }

    public ConcurrentZArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentZArrayQueue of(int capacity) {
        return new ConcurrentZArrayQueue(capacity);
    }

    public static ConcurrentZArrayQueue of() {
        return new ConcurrentZArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        boolean[] temp = new boolean[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        // Resets a vacated slot to the boolean default value, false.
        es[i] = false;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(boolean e) {
        writeLock.lock();
        try {
            beforeOffer();
            // Stores into tail, the next free slot, after the beforeOffer hook.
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
    public final boolean poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // Captured before afterPoll, so the returned value is the one at head before the hook
            // updates state.
            boolean e = es[head];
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
    public final boolean head() {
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
    public final boolean tail() {
        readLock.lock();
        try {
            checkEmpty();
            // The last element is just before tail, wrapping at 0: capacity 8 and tail 0 read slot
            // 7.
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
    public final boolean get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 6, capacity 8, idx 5 maps to slot 3.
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
    public final boolean[] toArray() {
        readLock.lock();
        try {
            if (size == 0)
                return ArrayConstant.EMPTY_BOOLEAN_ARRAY;
            boolean[] array = new boolean[size];
            // Walks the ring from head to tail to fill the result in logical order.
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
    public final void forEach(BooleanConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action runs inside the locked section, for each element from head to tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
