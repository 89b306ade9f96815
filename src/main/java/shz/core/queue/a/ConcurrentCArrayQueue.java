/*
 * Lock-guarded char circular queue: mutating calls hold writeLock across the base hooks and the
 * array write, and read calls hold readLock. resize and setNull take no lock and run only from
 * inside those locked paths.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.CharConsumer;

/**
 * 支持并发的数组队列<br>
 * {@code char字符} 支持
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 线程安全
 */
public class ConcurrentCArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -1886344409984621463L;

    /**
     * 元素数组
     */
    protected char[] es;

    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public ConcurrentCArrayQueue(int capacity) {
        super(capacity);

        // The array length includes the free slot added by the base constructor.
        es = new char[this.capacity];
    }

    /**
     * 构造函数
     */
    public ConcurrentCArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentCArrayQueue of(int capacity) {
        return new ConcurrentCArrayQueue(capacity);
    }

    public static ConcurrentCArrayQueue of() {
        return new ConcurrentCArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        // Runs under the caller's write lock. The live elements move to indices 0..size-1 in
        // order, using the old this.capacity for wrapping, and then capacity, head and tail are
        // reset.
        final char[] temp = new char[capacity];

        for (int i = 0; i < size; ++i) {
            temp[i] = es[(i + head) % this.capacity];
        }

        this.capacity = capacity;
        head = 0;
        tail = size;

        es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = 0;
    }

    public final void offer(char e) {
        // One write lock covers growth, the store and the tail advance, keeping size and tail
        // consistent for readers.
        writeLock.lock();
        try {
            beforeOffer();

            // Stored after beforeOffer, because a resize can swap es and set tail to size.
            es[tail] = e;

            afterOffer();
        } finally {
            writeLock.unlock();
        }
    }

    public final char poll() {
        writeLock.lock();
        try {
            // An empty queue throws here; finally still releases the lock.
            checkEmpty();

            final char e = es[head];

            afterPoll();

            return e;
        } finally {
            writeLock.unlock();
        }
    }

    public final char head() {
        readLock.lock();
        try {
            checkEmpty();

            return es[head];
        } finally {
            readLock.unlock();
        }
    }

    public final char tail() {
        readLock.lock();
        try {
            checkEmpty();

            // The newest element is at tail - 1, or at the last slot once tail has wrapped to 0.
            return es[tail == 0 ? capacity - 1 : tail - 1];
        } finally {
            readLock.unlock();
        }
    }

    public final char get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size) throw new IndexOutOfBoundsException();

            // The check and the read happen under the same read lock.
            return es[(head + idx) % capacity];
        } finally {
            readLock.unlock();
        }
    }

    public final char[] toArray() {
        readLock.lock();
        try {
            if (size == 0) return ArrayConstant.EMPTY_CHAR_ARRAY;

            final char[] array = new char[size];

            int idx = 0;
            // Copies size elements from head up to tail, wrapping at capacity.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                array[idx++] = es[current];
            }

            return array;
        } finally {
            readLock.unlock();
        }
    }

    public final void forEach(CharConsumer action) {
        // Null is rejected before locking.
        Objects.requireNonNull(action);

        readLock.lock();
        try {
            // The callback runs under readLock; writers block until the loop finishes.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                action.accept(es[current]);
            }
        } finally {
            readLock.unlock();
        }
    }
}
