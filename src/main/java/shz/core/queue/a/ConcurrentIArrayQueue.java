/*
 * Keeps int values in a growable circular array: offer writes at the tail index and poll reads at
 * the head index, while size, head, tail and capacity live in the superclass. Calls that change
 * the queue hold the write lock and call the superclass hooks around the slot access. Read-only
 * calls hold the read lock. Each lock is released in finally, so an exception thrown inside still
 * unlocks. Logical index i lives at slot (head + i) % capacity.
 */
package shz.core.queue.a;

import java.util.Objects;
import java.util.function.IntConsumer;

import shz.core.constant.ArrayConstant;

/**
 * 线程安全的可变类型 int 数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentIArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = 3847764623505021980L;

    //元素表
    protected int[] es;

    public ConcurrentIArrayQueue(int capacity) {
        super(capacity);
        // Uses the field this.capacity set by super, so the array length matches the value the
        // superclass keeps.
        this.es = new int[this.capacity];
    }

    public ConcurrentIArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentIArrayQueue of(int capacity) {
        return new ConcurrentIArrayQueue(capacity);
    }

    public static ConcurrentIArrayQueue of() {
        return new ConcurrentIArrayQueue();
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
        // Resets a vacated slot to the int default value.
        es[i] = 0;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(int e) {
        writeLock.lock();
        try {
            beforeOffer();
            // es[tail] is the next free slot and receives the new value after the beforeOffer hook
            // has run.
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
    public final int poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // Captured before afterPoll, so the value returned is the one held at head before the
            // hook updates state.
            int e = es[head];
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
    public final int head() {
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
    public final int tail() {
        readLock.lock();
        try {
            checkEmpty();
            // The last element is one slot before tail, with wraparound: capacity 16 and tail 0
            // read slot 15.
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
    public final int get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 14, capacity 16, idx 5 maps to slot 3.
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
    public final int[] toArray() {
        readLock.lock();
        try {
            if (size == 0)
                return ArrayConstant.EMPTY_INT_ARRAY;
            int[] array = new int[size];
            // idx counts output positions while current follows the ring from head to tail.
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
    public final void forEach(IntConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action is called inside the locked section, in order from head to tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
