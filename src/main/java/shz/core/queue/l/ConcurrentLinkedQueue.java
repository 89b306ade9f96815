/*
 * Shared state for the concurrent linked queues: head, tail and size, with readLock and writeLock
 * from ReadWriteLockHolder guarding them. Subclasses add typed offer and poll that take writeLock
 * and call checkEmpty while holding it.
 */
package shz.core.queue.l;

import java.io.Serializable;
import java.util.NoSuchElementException;

import shz.core.lock.ReadWriteLockHolder;
import shz.core.node.SNode;

/**
 * 基于链表的队列 - 并发版
 *
 * @see LinkedQueue
 */
public abstract class ConcurrentLinkedQueue<T extends SNode<T>> extends ReadWriteLockHolder implements Serializable {
    private static final long serialVersionUID = 4223481645384749598L;

    protected T tail;
    protected T head;
    protected int size;

    /**
     * 返回元素个数
     *
     * @return 元素个数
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
     * @return 若为空, 则返回 true
     */
    public final boolean isEmpty() {
        readLock.lock();
        try {
            // Emptiness is judged by head, the same test checkEmpty uses.
            return head == null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 清空所有元素
     */
    public final void clear() {
        writeLock.lock();
        try {
            head = null;
            tail = null;
            size = 0;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 检查队列是否为空
     *
     * @throws NoSuchElementException 若队列为空
     */
    protected final void checkEmpty() {
        // Takes no lock itself; callers call it while already holding readLock or writeLock.
        if (head == null) throw new NoSuchElementException();
    }

}
