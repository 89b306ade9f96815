/*
 * Lock-guarded double circular queue: offer and poll hold writeLock while calling the base hooks
 * and touching es, and head, tail, get, toArray and forEach hold readLock. resize and setNull take
 * no lock and are reached only from inside those locked paths.
 */
package shz.core.queue.a;

import java.util.Objects;
import java.util.function.DoubleConsumer;

import shz.core.constant.ArrayConstant;

/**
 * 支持并发的数组队列<br>
 * {@code double双精度浮点} 支持
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 线程安全
 */
public class ConcurrentDArrayQueue extends ConcurrentArrayQueue {
    private static final long serialVersionUID = 6449884043393571795L;

    /**
     * 元素数组
     */
    protected double[] es;

    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public ConcurrentDArrayQueue(int capacity) {
        super(capacity);

        // Sized with this.capacity, which already counts the free slot.
        es = new double[this.capacity];
    }

    /**
     * 构造函数
     */
    public ConcurrentDArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static ConcurrentDArrayQueue of(int capacity) {
        return new ConcurrentDArrayQueue(capacity);
    }

    public static ConcurrentDArrayQueue of() {
        return new ConcurrentDArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        // Invoked under writeLock. Copies the live elements in queue order to the front of a new
        // array, using the old this.capacity for the wrap, and then sets head to 0 and tail to
        // size. Example: old capacity 9, head 6, size 8 copies slots 6, 7, 8, 0..4 into 0..7.
        final double[] temp = new double[capacity];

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
        // Writes 0.0 into the freed slot.
        es[i] = 0;
    }

    public final void offer(double e) {
        writeLock.lock();
        try {
            beforeOffer();

            // The store must come after beforeOffer, since growing replaces es and moves tail.
            es[tail] = e;

            afterOffer();
        } finally {
            writeLock.unlock();
        }
    }

    public final double poll() {
        writeLock.lock();
        try {
            // An empty queue throws inside try, and the finally block still unlocks.
            checkEmpty();

            final double e = es[head];

            afterPoll();

            return e;
        } finally {
            writeLock.unlock();
        }
    }

    public final double head() {
        readLock.lock();
        try {
            checkEmpty();

            return es[head];
        } finally {
            readLock.unlock();
        }
    }

    public final double tail() {
        readLock.lock();
        try {
            checkEmpty();

            // The newest element sits one slot before tail, wrapping to the last index.
            return es[tail == 0 ? capacity - 1 : tail - 1];
        } finally {
            readLock.unlock();
        }
    }

    public final double get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size) throw new IndexOutOfBoundsException();

            // The index is offset from head and wrapped by capacity while the read lock is held.
            return es[(head + idx) % capacity];
        } finally {
            readLock.unlock();
        }
    }

    public final double[] toArray() {
        readLock.lock();
        try {
            if (size == 0) return ArrayConstant.EMPTY_DOUBLE_ARRAY;

            final double[] array = new double[size];

            int idx = 0;
            // Walks head to tail with wrap, copying exactly size values.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                array[idx++] = es[current];
            }

            return array;
        } finally {
            readLock.unlock();
        }
    }

    public final void forEach(DoubleConsumer action) {
        // A null action fails before the read lock is taken.
        Objects.requireNonNull(action);

        readLock.lock();
        try {
            // Each value is passed to action while readLock is held, so writers wait for the whole
            // pass.
            for (int current = head; current != tail; current = (current + 1) % capacity) {
                action.accept(es[current]);
            }
        } finally {
            readLock.unlock();
        }
    }
}
