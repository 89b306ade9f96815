/*
 * Byte version of the circular queue: es is the backing array, and the base class moves head, tail
 * and size and decides when resize runs. offer, poll and the read methods locate elements through
 * head, tail and capacity.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.ByteConsumer;

/**
 * 数组队列<br>
 * {@code byte二进制} 支持
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 非线程安全
 */
public class BArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = 3267722414891997533L;

    /**
     * 数组元素
     */
    protected byte[] es;

    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public BArrayQueue(int capacity) {
        super(capacity);

        // this.capacity already includes the free slot added by the base constructor.
        es = new byte[this.capacity];
    }

    /**
     * 构造函数
     */
    public BArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static BArrayQueue of(int capacity) {
        return new BArrayQueue(capacity);
    }

    public static BArrayQueue of() {
        return new BArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        // Copies the size live elements in queue order to indices 0..size-1, so head becomes 0 and
        // tail becomes size. The loop must read the old this.capacity, so the field is reassigned
        // only afterwards. Example: capacity 9, head 7, size 8 copies old slots 7, 8, 0..5 into
        // 0..7.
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

        beforeOffer();

        // The store comes after beforeOffer, because a resize there can replace es and move tail.
        es[tail] = e;

        afterOffer();
    }

    public final byte poll() {

        checkEmpty();

        final byte e = es[head];

        afterPoll();

        return e;
    }

    public final byte head() {

        checkEmpty();

        return es[head];
    }

    public final byte tail() {

        checkEmpty();

        // The last element sits one slot before tail, wrapping to capacity - 1 when tail is 0.
        return es[tail == 0 ? capacity - 1 : tail - 1];
    }

    public final byte get(int idx) {

        if (idx < 0 || idx >= size) throw new IndexOutOfBoundsException();

        // idx counts from head: 0 is the oldest element, and size - 1 is the newest.
        return es[(head + idx) % capacity];
    }

    public final byte[] toArray() {

        if (size == 0) return ArrayConstant.EMPTY_BYTE_ARRAY;

        final byte[] array = new byte[size];

        int idx = 0;
        // Walks from head until it reaches tail, wrapping at capacity; this visits exactly size
        // slots.
        for (int current = head; current != tail; current = (current + 1) % capacity) {
            array[idx++] = es[current];
        }

        return array;
    }

    public final void forEach(ByteConsumer action) {
        Objects.requireNonNull(action);

        for (int current = head; current != tail; current = (current + 1) % capacity) {
            action.accept(es[current]);
        }
    }
}
