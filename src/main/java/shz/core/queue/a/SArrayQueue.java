package shz.core.queue.a;

import java.util.Objects;

import shz.core.constant.ArrayConstant;
import shz.core.function.ShortConsumer;

/**
 * 基于数组的 S队列
 */
public class SArrayQueue extends ArrayQueue {
    private static final long serialVersionUID = -6419477393402923479L;

    protected short[] es = new short[this.capacity];

    public SArrayQueue(int capacity) {
        super(capacity);
    }

    public SArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static SArrayQueue of(int capacity) {
        return new SArrayQueue(capacity);
    }

    public static SArrayQueue of() {
        return new SArrayQueue();
    }

    /**
     * Copies the live elements in queue order into slot 0 onward, so afterwards head is 0 and tail
     * is size. Example: capacity 4, head 2, size 3 copies slots 2, 3, 0.
     */
    @Override
    protected final void resize(int capacity) {
        short[] temp = new short[capacity];
        for (int i = 0; i < size; i++) {
            // Reads with the old capacity, so this.capacity is replaced only after the loop.
            temp[i] = es[(i + head) % this.capacity];
        }
        this.capacity = capacity;
        this.head = 0;
        this.tail = size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        es[i] = 0;
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(short e) {
        beforeOffer();
        es[tail] = e;
        afterOffer();
    }

    /**
     * 出队
     *
     * @return 元素
     */
    public final short poll() {
        checkEmpty();
        short e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回队头的值
     *
     * @return 值
     */
    public final short head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     */
    public final short tail() {
        checkEmpty();
        // tail is one past the last element; when it has wrapped to 0 the last element is in slot
        // capacity - 1.
        return es[tail == 0 ? (capacity - 1) : (tail - 1)];
    }

    /**
     * 返回指定下标的值
     *
     * @param idx 下标
     * @return 值
     * @throws IndexOutOfBoundsException 下标越界
     */
    public final short get(int idx) {
        // Offset from head with wrap-around: capacity 8, head 7, idx 2 reads slot 1.
        if (idx >= 0 && idx < size) return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final short[] toArray() {
        if (size == 0) return ArrayConstant.EMPTY_SHORT_ARRAY;
        short[] array = new short[size];
        int idx = 0;
        for (int current = head; current != tail; current = (current + 1) % capacity)
            array[idx++] = es[current];
        return array;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(ShortConsumer action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
