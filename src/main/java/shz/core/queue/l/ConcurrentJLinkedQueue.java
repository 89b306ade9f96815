/*
 * Keeps long values in a chain of nodes from head to tail, inheriting head, tail, size and the two
 * locks from ConcurrentLinkedQueue. offer links a new node after the tail and poll unlinks the
 * head, both under writeLock, while head, tail, toArray and forEach only read under readLock.
 */
package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.JSNode;

/**
 * 基于链表的 J队列 - 并发版
 */
public class ConcurrentJLinkedQueue extends ConcurrentLinkedQueue<JSNode> {
    private static final long serialVersionUID = -4443774927769150456L;

    public static ConcurrentJLinkedQueue of() {
        return new ConcurrentJLinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(long e) {
        writeLock.lock();
        try {
            // On an empty queue head is null and temp is null too, so the new node is made head
            // and temp is never dereferenced.
            JSNode temp = tail;
            tail = JSNode.of(e);
            if (head == null) head = tail;
            else temp.next(tail);
            size++;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 出队
     *
     * @return 元素
     * @throws NoSuchElementException 队列为空
     */
    public final long poll() {
        writeLock.lock();
        try {
            // Throws NoSuchElementException on an empty queue; finally releases writeLock on that
            // path too.
            checkEmpty();
            long val = head.val;
            // Advances head past the removed node; e.g. a queue holding 5, 7 leaves head at the
            // node holding 7, with size 1.
            head = head.next();
            if (head == null) tail = null;
            size--;
            return val;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 返回队头的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final long head() {
        readLock.lock();
        try {
            checkEmpty();
            return head.val;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 返回队尾的值
     *
     * @return 值
     * @throws NoSuchElementException 队列为空
     */
    public final long tail() {
        readLock.lock();
        try {
            checkEmpty();
            return tail.val;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 转为对应的数组
     *
     * @return 数组
     */
    public final long[] toArray() {
        readLock.lock();
        try {
            // Returns the shared empty constant when size is 0, otherwise an array of exactly
            // size, filled from head to tail.
            if (size == 0) return ArrayConstant.EMPTY_LONG_ARRAY;
            long[] array = new long[size];
            int idx = 0;
            for (JSNode current = head; current != null; current = current.next())
                array[idx++] = current.val;
            return array;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 遍历所有元素
     *
     * @param action 遍历操作
     * @throws NullPointerException 若 {@code action} 为 {@code null}
     */
    public final void forEach(LongConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            if (head != null) head.forEach((Consumer<JSNode>) node -> action.accept(node.val));
        } finally {
            readLock.unlock();
        }
    }

}
