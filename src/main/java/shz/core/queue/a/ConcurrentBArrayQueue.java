/*
 * Lock-guarded byte circular queue: offer and poll hold writeLock across the base hooks and the
 * array access, while head, tail, get, toArray and forEach hold readLock. resize and setNull take
 * no lock and run only from inside those locked paths.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.ByteConsumer;

/**
 * 支持并发的数组队列<br>
 * {@code byte二进制} 支持
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 线程安全
 */
public class ConcurrentBArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -7249495336450321774L;

    /**
     * 元素数组
     */
    protected byte[] es;

    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public ConcurrentBArrayQueue(int capacity) {
        super(capacity);

        // this.capacity already includes the free slot.
        es = new byte[this.capacity];
    }

    /**
     * 构造函数
     */
    public ConcurrentBArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentBArrayQueue of(int capacity) {
        return new ConcurrentBArrayQueue(capacity);
    }

    public static ConcurrentBArrayQueue of() {
        return new ConcurrentBArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        // Called from beforeOffer or reduce under writeLock. It copies the live elements in order
        // to indices 0..size-1, reading with the old this.capacity before reassigning it, then
        // sets head to 0 and tail to size.
        final byte[] temp = new byte[capacity];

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

    public final void offer(byte e) {
        // beforeOffer, the store and afterOffer all run under one write lock, so no other thread
        // sees tail or size between the steps.
        writeLock.lock();
        try {
            beforeOffer();

            // The store must follow beforeOffer, because a resize there replaces es and moves
            // tail.
            es[tail] = e;

            afterOffer();
        } finally {
            writeLock.unlock();
        }
    }

    public final byte poll() {
        writeLock.lock();
        try {
            // checkEmpty throws inside try, so finally still unlocks.
            checkEmpty();

            final byte e = es[head];

            afterPoll();

            return e;
        } finally {
            writeLock.unlock();
        }
    }

    public final byte head() {
        readLock.lock();
        try {
            checkEmpty();

            return es[head];
        } finally {
            readLock.unlock();
        }
    }

    public final byte tail() {
        readLock.lock();
        try {
            checkEmpty();

            // The newest element is at tail - 1, wrapping to capacity - 1 when tail is 0.
            return es[tail == 0 ? capacity - 1 : tail - 1];
        } finally {
            readLock.unlock();
        }
    }

    public final byte get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size) throw new IndexOutOfBoundsException();

            // The bounds check and the read share one read lock, so size cannot change between
            // them.
            return es[(head + idx) % capacity];
        } finally {
            readLock.unlock();
        }
    }

    public final byte[] toArray() {
        readLock.lock();
        try {
            if (size == 0) return ArrayConstant.EMPTY_BYTE_ARRAY;

            final byte[] array = new byte[size];

            int idx = 0;
            // Walks from head to tail with wrap, filling exactly size slots.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                array[idx++] = es[current];
            }

            return array;
        } finally {
            readLock.unlock();
        }
    }

    public final void forEach(ByteConsumer action) {
        // A null action fails here, before any lock is taken.
        Objects.requireNonNull(action);

        readLock.lock();
        try {
            // action runs while readLock is held, so writers wait until the whole walk ends.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                action.accept(es[current]);
            }
        } finally {
            readLock.unlock();
        }
    }
}
