/*
 * Holds references of type E in a ring buffer over an Object array cast to E[], with head, tail,
 * size and capacity inherited from ArrayQueue. offer stores at tail and poll reads at head, while
 * get, toList and forEach walk from head, wrapping modulo capacity.
 */
package shz.core.queue.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * 基于数组的 L队列
 */
public class LArrayQueue<E> extends ArrayQueue {
    private static final long serialVersionUID = 2492675571462621857L;

    /**
     * Created as Object[] and then cast, since a generic array cannot be built directly; the
     * runtime type stays Object[].
     */
    @SuppressWarnings("unchecked")
    protected E[] es = (E[]) new Object[this.capacity];

    public LArrayQueue(int capacity) {
        super(capacity);
    }

    public LArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static <E> LArrayQueue<E> of(int capacity) {
        return new LArrayQueue<>(capacity);
    }

    public static <E> LArrayQueue<E> of() {
        return new LArrayQueue<>();
    }

    /**
     * Moves the live references in queue order into a new array so that head becomes 0 and tail
     * equals size; the new capacity must be at least size.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final void resize(int capacity) {
        E[] temp = (E[]) new Object[capacity];
        for (int i = 0; i < size; i++) {
            temp[i] = es[(i + head) % this.capacity];
        }
        this.capacity = capacity;
        this.head = 0;
        this.tail = size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        // Clearing to null drops the array's reference to the element in that slot.
        es[i] = null;
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(E e) {
        beforeOffer();
        es[tail] = e;
        afterOffer();
    }

    /**
     * 出队
     *
     * @return 元素
     */
    public final E poll() {
        checkEmpty();
        E e = es[head];
        afterPoll();
        return e;
    }

    /**
     * 返回队头的值
     *
     * @return 值
     */
    public final E head() {
        checkEmpty();
        return es[head];
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     */
    public final E tail() {
        checkEmpty();
        return es[tail == 0 ? (capacity - 1) : (tail - 1)];
    }

    /**
     * 返回指定下标的值
     *
     * @param idx 下标
     * @return 值
     * @throws IndexOutOfBoundsException 下标越界
     */
    public final E get(int idx) {
        // Maps the logical position to a physical slot: with capacity 8 and head 6, idx 3 reads
        // slot (6 + 3) % 8 = 1.
        if (idx >= 0 && idx < size) return es[(head + idx) % capacity];
        throw new IndexOutOfBoundsException();
    }

    /**
     * 转为对应的列表
     *
     * @return 列表
     */
    public final List<E> toList() {
        // An empty queue yields the shared immutable empty list instead of a new ArrayList.
        if (size == 0) return Collections.emptyList();
        List<E> result = new ArrayList<>(size);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            result.add(es[current]);
        return result;
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(Consumer<? super E> action) {
        Objects.requireNonNull(action);
        for (int current = head; current != tail; current = (current + 1) % capacity)
            action.accept(es[current]);
    }

}
