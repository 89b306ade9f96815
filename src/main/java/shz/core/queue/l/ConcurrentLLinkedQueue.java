/*
 * A generic queue of E references stored in linked nodes, using ConcurrentLinkedQueue's head,
 * tail, size and locks. Changes go through writeLock and reads through readLock, with values added
 * after tail and taken from head, so the order is first in, first out.
 */
package shz.core.queue.l;

import java.util.Objects;
import java.util.function.Consumer;

import shz.core.constant.ArrayConstant;
import shz.core.node.LSNode;

/**
 * 基于链表的 L队列 - 并发版
 */
public class ConcurrentLLinkedQueue<E> extends ConcurrentLinkedQueue<LSNode<E>> {
    private static final long serialVersionUID = 1911339705860858519L;

    public static <E> ConcurrentLLinkedQueue<E> of() {
        return new ConcurrentLLinkedQueue<>();
    }

    /**
     * 入队
     *
     * @param e 元素
     */
    public final void offer(E e) {
        writeLock.lock();
        try {
            LSNode<E> temp = tail;
            // The new node becomes tail before linking; the saved old tail gets its next set to it
            // unless the queue was empty.
            tail = LSNode.of(e);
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
    public final E poll() {
        writeLock.lock();
        try {
            checkEmpty();
            // The value is read before head moves on, since afterwards the old node is no longer
            // reachable from the queue.
            E val = head.val;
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
    public final E head() {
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
    public final E tail() {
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
    @SuppressWarnings("unchecked")
    public final E[] toArray() {
        // size and the walk are read in the same readLock hold.
        readLock.lock();
        try {
            // Both branches hand back arrays whose runtime type is Object[]; the cast to E[] is
            // unchecked.
            if (size == 0) return (E[]) ArrayConstant.EMPTY_OBJECT_ARRAY;
            E[] array = (E[]) new Object[size];
            int idx = 0;
            for (LSNode<E> current = head; current != null; current = current.next())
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
    @SuppressWarnings("unchecked")
    public final void forEach(Consumer<? super E> action) {
        Objects.requireNonNull(action);
        readLock.lock();
        try {
            // action receives node.val for each node visited by the head node's forEach, all while
            // readLock is held.
            if (head != null) head.forEach((Consumer<LSNode<E>>) node -> action.accept(node.val));
        } finally {
            readLock.unlock();
        }
    }

}
