/*
 * A singly linked queue of double values whose offer and poll run under writeLock and whose reads
 * run under readLock, both from the ReadWriteLockHolder base. Nodes are appended at tail and
 * removed at head, and head and tail are null together when the queue is empty.
 */
package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.DSNode;

/**
 * 基于链表的 D队列 - 并发版
 */
public class ConcurrentDLinkedQueue extends ConcurrentLinkedQueue<DSNode> {
    private static final long serialVersionUID = -2580079814940380222L;

    public static ConcurrentDLinkedQueue of() {
        return new ConcurrentDLinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(double e) {
        // Every change to head, tail and size happens under writeLock, which the finally block
        // releases even if node creation throws.
        writeLock.lock();
        try {
            // temp keeps the old tail so it can be linked to the new node; when head is null the
            // queue was empty and the new node becomes both ends.
            DSNode temp = tail;
            tail = DSNode.of(e);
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
    public final double poll() {
        writeLock.lock();
        try {
            // Checked after taking writeLock, so the check and the removal happen in the same
            // hold; on an empty queue NoSuchElementException is thrown and finally still unlocks.
            checkEmpty();
            double val = head.val;
            head = head.next();
            // Removing the last node also clears tail, restoring the both-null empty state.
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
    public final double head() {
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
    public final double tail() {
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
    public final double[] toArray() {
        readLock.lock();
        try {
            if (size == 0) return ArrayConstant.EMPTY_DOUBLE_ARRAY;
            double[] array = new double[size];
            int idx = 0;
            for (DSNode current = head; current != null; current = current.next())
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
    public final void forEach(DoubleConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            if (head != null) head.forEach((Consumer<DSNode>) node -> action.accept(node.val));
        } finally {
            readLock.unlock();
        }
    }

}
