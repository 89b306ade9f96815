/*
 * Keeps object references in a growable circular array: offer stores at the tail index and poll
 * takes from the head index, while size, head, tail and capacity come from the superclass. offer
 * and poll hold the write lock and call the superclass hooks around the array access. Reading
 * methods hold the read lock. Locks are released in finally, so an exception inside still unlocks.
 * Elements may be null, since offer stores whatever it receives.
 */
package shz.core.queue.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * 线程安全的可变类型引用数组（循环）队列
 *
 * @see ConcurrentArrayQueue
 */
public class ConcurrentLArrayQueue<E> extends ConcurrentArrayQueue {
    private static final long serialVersionUID = -8555535298346180219L;

    //元素表
    protected E[] es;

    public ConcurrentLArrayQueue(int capacity) {
        super(capacity);
        // The array's runtime type is Object[], so es is only read element by element and never
        // handed out as E[].
        this.es = (E[]) new Object[this.capacity];
    }

    public ConcurrentLArrayQueue() {
        this(DEFAULT_CAPACITY);
    }

    public static <E> ConcurrentLArrayQueue<E> of(int capacity) {
        return new ConcurrentLArrayQueue<>(capacity);
    }

    public static <E> ConcurrentLArrayQueue<E> of() {
        return new ConcurrentLArrayQueue<>();
    }

    @Override
    protected final void resize(int capacity) {
        E[] temp = (E[]) new Object[capacity];
        for (int i = 0; i < size; i++)
            temp[i] = es[(i + head) % this.capacity];
        this.capacity = capacity;
        this.head = 0;
        this.tail = this.size;
        this.es = temp;
    }

    @Override
    protected final void setNull(int i) {
        // Clearing the slot drops the queue's reference, so a removed object is no longer held by
        // this array.
        es[i] = null;
    }

    /**
     * 尾入队列
     *
     * @param e 元素
     */
    public final void offer(E e) {
        writeLock.lock();
        try {
            beforeOffer();
            // Stores at tail, the next free slot, after the beforeOffer hook has run.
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
    public final E poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // Captured before afterPoll, so the returned reference is the one at head before the
            // hook updates state.
            E e = es[head];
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
    public final E head() {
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
    public final E tail() {
        readLock.lock();
        try {
            checkEmpty();
            // The last element is one slot before tail, wrapping at 0: capacity 8 and tail 0 read
            // slot 7.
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
    public final E get(int idx) {
        readLock.lock();
        try {
            if (idx < 0 || idx >= size)
                throw new IndexOutOfBoundsException();
            // Example: head 7, capacity 8, idx 2 maps to slot 1.
            return es[(head + idx) % capacity];
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 转换列表
     *
     * @return 元素列表
     */
    public final List<E> toList() {
        readLock.lock();
        try {
            if (size == 0)
                return Collections.emptyList();
            List<E> result = new ArrayList<>(size);
            // Walks the ring from head to tail, adding the references in logical order.
            for (int i = head; i != tail; i = (i + 1) % capacity)
                result.add(es[i]);
            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 循环执行
     *
     * @param action 执行体
     */
    public final void forEach(Consumer<? super E> action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The action runs inside the locked section, once per stored reference, from head to
            // tail.
            for (int current = head; current != tail; current = (current + 1) % capacity)
                action.accept(es[current]);
        } finally {
            readLock.unlock();
        }
    }

}
