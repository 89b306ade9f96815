/*
 * Base for thread-safe left-leaning red-black trees. Nodes and the tree-fixing logic are shared
 * with RedBlackBST through one-line delegates, and only size and isEmpty take a lock themselves.
 * Subclasses wrap every other access to root in the locks that ReadWriteLockHolder provides.
 */
package shz.core.st.bst;

import java.io.Serializable;

import shz.core.lock.ReadWriteLockHolder;

/**
 * 线程安全的左倾红黑树(2-3树)基类, 与 {@link RedBlackBST} 结构相同
 * <ul>
 *     <li> 子类负责加锁: 读用 readLock/applyRead, 写用 acceptWrite/applyWrite</li>
 *     <li> 下列 protected 辅助方法均不加锁, 交由 {@link RedBlackBST} 的同名方法完成</li>
 * </ul>
 */
public abstract class ConcurrentRedBlackBST<K, T extends ConcurrentRedBlackBST.Node<T>> extends ReadWriteLockHolder implements Serializable {
    private static final long serialVersionUID = 4416095082541570392L;

    protected static abstract class Node<T extends Node<T>> extends RedBlackBST.Node<T> {
        private static final long serialVersionUID = -7302158374609217846L;

        protected Node(boolean red) {
            super(red);
        }
    }

    /**
     * Shared tree state; any read or write of it outside size and isEmpty needs the holder's lock.
     */
    protected T root;

    protected ConcurrentRedBlackBST(T root) {
        this.root = root;
    }

    /**
     * 节点的键
     */
    protected abstract K key(T h);

    protected final boolean isRed(T h) {
        return RedBlackBST.isRed(h);
    }

    protected final int size(T h) {
        return RedBlackBST.size(h);
    }

    /**
     * Takes the read lock itself, so subclass code already inside applyRead uses the unlocked
     * size(T) instead.
     */
    public final int size() {
        readLock.lock();
        try {
            return size(root);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 持有写锁时也可调用(可重入)
     */
    public final boolean isEmpty() {
        readLock.lock();
        try {
            return root == null;
        } finally {
            readLock.unlock();
        }
    }

    protected final T rotateLeft(T h) {
        return RedBlackBST.rotateLeft(h);
    }

    protected final T rotateRight(T h) {
        return RedBlackBST.rotateRight(h);
    }

    protected final void flipColors(T h) {
        RedBlackBST.flipColors(h);
    }

    protected final T moveRedLeft(T h) {
        return RedBlackBST.moveRedLeft(h);
    }

    protected final T moveRedRight(T h) {
        return RedBlackBST.moveRedRight(h);
    }

    protected final T balance(T h) {
        return RedBlackBST.balance(h);
    }

    /**
     * Like the static version, h must be non-null, since only left links are walked.
     */
    protected final T min(T h) {
        return RedBlackBST.min(h);
    }

    /**
     * The caller must hold the write lock, and h must be non-null as in the static version.
     */
    protected final T deleteMin(T h) {
        return RedBlackBST.deleteMin(h);
    }

}
