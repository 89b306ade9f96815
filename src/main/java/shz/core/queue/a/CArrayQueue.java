/*
 * Char version of the circular queue: es is the backing array, and the base class moves head, tail
 * and size and decides when resize runs. Elements are read by offsetting from head modulo
 * capacity.
 */
package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.CharConsumer;

/**
 * 数组队列<br>
 * {@code char字符} 支持
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 非线程安全
 */
public class CArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = -7542300579179247673L;

    /**
     * 数组元素
     */
    protected char[] es;

    /**
     * 构造函数
     *
     * @param capacity 容量
     */
    public CArrayQueue(int capacity) {
        super(capacity);

        // The array length is this.capacity, which already counts the free slot.
        es = new char[this.capacity];
    }

    /**
     * 构造函数
     */
    public CArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static CArrayQueue of(int capacity) {
        return new CArrayQueue(capacity);
    }

    public static CArrayQueue of() {
        return new CArrayQueue();
    }

    @Override
    protected final void resize(int capacity) {
        // Rebuilds the buffer with the live elements starting at index 0, in queue order, and then
        // resets head to 0 and tail to size. The loop uses the old this.capacity, so the field is
        // overwritten only after copying. Example: old capacity 5, head 3, size 2 copies slots 3
        // and 4 into 0 and 1.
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
        // Zeroes the slot so a removed char does not linger in the array.
        es[i] = 0;
    }

    public final void offer(char e) {

        beforeOffer();

        // Written only after beforeOffer, since growing may swap es and reset tail.
        es[tail] = e;

        afterOffer();
    }

    public final char poll() {

        checkEmpty();

        final char e = es[head];

        afterPoll();

        return e;
    }

    public final char head() {

        checkEmpty();

        return es[head];
    }

    public final char tail() {

        checkEmpty();

        // The newest element is at tail - 1, or at the last index when tail has wrapped to 0.
        return es[tail == 0 ? capacity - 1 : tail - 1];
    }

    public final char get(int idx) {

        if (idx < 0 || idx >= size) throw new IndexOutOfBoundsException();

        // The logical position is offset from head and wrapped by capacity.
        return es[(head + idx) % capacity];
    }

    public final char[] toArray() {

        if (size == 0) return ArrayConstant.EMPTY_CHAR_ARRAY;

        final char[] array = new char[size];

        int idx = 0;
        // Copies from head up to, but not including, tail, following the wrap.
        for (int current = head; current != tail; current = (current + 1) % capacity) {
            array[idx++] = es[current];
        }

        return array;
    }

    public final void forEach(CharConsumer action) {
        Objects.requireNonNull(action);

        for (int current = head; current != tail; current = (current + 1) % capacity) {
            action.accept(es[current]);
        }
    }
}
