/*
 * Queue of int values on linked nodes, built on ConcurrentLinkedQueue's head, tail and size.
 * Writers take writeLock and readers take readLock, so offer, poll, head, tail, toArray and
 * forEach each do their whole step within one lock hold.
 */
package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.ISNode;

/**
 * 基于链表的 I队列 - 并发版
 */
public class ConcurrentILinkedQueue extends ConcurrentLinkedQueue<ISNode> {
    private static final long serialVersionUID = -7106121266133126496L;

    public static ConcurrentILinkedQueue of() {
        return new ConcurrentILinkedQueue();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(int e) {
        writeLock.lock();
        try {
            // The old tail is saved before tail moves, since it must get the link to the new node.
            ISNode temp = tail;
            tail = ISNode.of(e);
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
    public final int poll() {
        writeLock.lock();
        try {
            checkEmpty();
            int val = head.val;
            head = head.next();
            // When the removed node was the only one, tail is nulled as well, so the queue keeps
            // no reference to it.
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
    public final int head() {
        readLock.lock();
        try {
            checkEmpty();
            // head is non-null here because checkEmpty would have thrown otherwise.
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
    public final int tail() {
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
    public final int[] toArray() {
        readLock.lock();
        try {
            // size, read under the same lock as the walk, fixes the array length; an empty queue
            // returns the shared empty constant.
            if (size == 0) return ArrayConstant.EMPTY_INT_ARRAY;
            int[] array = new int[size];
            int idx = 0;
            for (ISNode current = head; current != null; current = current.next())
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
    public final void forEach(IntConsumer action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // The cast fixes the lambda's target type as a Consumer of nodes that hands node.val
            // to action; action runs while readLock is held.
            if (head != null) head.forEach((Consumer<ISNode>) node -> action.accept(node.val));
        } finally {
            readLock.unlock();
        }
    }

}
