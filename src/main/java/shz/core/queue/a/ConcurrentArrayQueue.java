/*
 * Same circular-buffer bookkeeping as the non-locking base, with readLock and writeLock from
 * ReadWriteLockHolder guarding the state. The public methods here take the lock themselves, but
 * checkEmpty, beforeOffer, afterOffer and afterPoll take no lock, so subclass callers must already
 * hold writeLock when they call them. One slot stays free, so head == tail means empty.
 */
package shz.core.queue.a;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import shz.core.lock.ReadWriteLockHolder;

/**
 * 支持并发的数组队列
 * <p>
 * - 使用数组存储
 * - 支持随机访问
 * - 线程安全
 */
public abstract class ConcurrentArrayQueue extends ReadWriteLockHolder implements RandomAccess, Serializable {
    private static final long serialVersionUID = 8816397923504057202L;

    protected static final int DEFAULT_CAPACITY = 8;

    /**
     * 容量
     */
    protected int capacity;
    /**
     * 当前数量
     */
    protected int size;

    /**
     * 尾节点索引
     */
    protected int tail;
    /**
     * 头节点索引
     */
    protected int head;

    ConcurrentArrayQueue(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException();
        }
        // Adds one free slot. Example: capacity 8 yields 9 slots holding up to 8 elements.
        this.capacity = capacity + 1;
    }

    /**
     * 获取队列的长度
     *
     * @return 队列的长度
     */
    public final int size() {
        readLock.lock();
        try {
            return size;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 队列是否为空
     *
     * @return 是否为空
     */
    public final boolean isEmpty() {
        readLock.lock();
        try {
            return size == 0;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 清空队列
     */
    public final void clear() {
        writeLock.lock();
        try {
            head = tail = 0;
            size = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 判断队列是否为空
     *
     * @throws NoSuchElementException 当队列为空时抛出
     */
    protected final void checkEmpty() {
        // Takes no lock; callers call it while holding a read or write lock.
        if (size == 0) throw new NoSuchElementException();
    }

    /**
     * 插入元素之前的回调
     */
    protected final void beforeOffer() {
        // Runs under the caller's write lock. It grows when full: doubling below 64, ×1.5 from 64
        // upward, and clamping to Integer.MAX_VALUE if the int overflows. Example: 9 becomes 18.
        if (size == capacity - 1) {
            if (capacity == Integer.MAX_VALUE) throw new OutOfMemoryError();

            final int newCap = capacity >= 64 ?
                    capacity + (capacity >> 1) :
                    capacity << 1;
            resize(newCap < 0 ? Integer.MAX_VALUE : newCap);
        }
    }

    /**
     * 调整容量
     *
     * @param newCapacity 新的容量
     */
    protected abstract void resize(int newCapacity);

    /**
     * 插入元素之后的回调
     */
    protected final void afterOffer() {
        // Caller holds writeLock; tail wraps back to 0 past the last slot.
        tail = (tail + 1) % capacity;
        ++size;
    }

    /**
     * 删除元素之后的回调
     */
    protected final void afterPoll() {
        // The head slot is cleared before head advances, and a shrink may follow.
        setNull(head);
        head = (head + 1) % capacity;
        --size;

        reduce();
    }

    /**
     * Reached only through afterPoll and removeTail, so writeLock is held. Above 64, example:
     * capacity 100, size 20 gives newCap 31 with 46 <= 100, so it shrinks to 31. At 64 or below,
     * example: capacity 18, size 3 gives 4 <= 4, so it halves to 9.
     */
    private void reduce() {
        if (capacity > 64) {
            final int newCap = (size + 1) + ((size + 1) >> 1);
            if (newCap + (newCap >> 1) <= capacity) resize(newCap);
        } else {
            if ((size + 1) <= (capacity >>> 2)) resize(capacity >> 1);
        }
    }

    /**
     * 设置空元素
     *
     * @param i 待设置的索引
     */
    protected abstract void setNull(int i);

    /**
     * 删除尾节点<br>
     * 当队列为空时不做任何操作
     */
    public final void removeTail() {
        writeLock.lock();
        try {
            // Returning inside try still runs finally, so the lock is released on an empty queue.
            if (size == 0) return;

            // Moves tail back one slot with wrap-around; that slot held the removed element.
            if (tail == 0) tail = capacity - 1;
            else --tail;
            setNull(tail);
            --size;

            reduce();
        } finally {
            writeLock.unlock();
        }
    }
}
