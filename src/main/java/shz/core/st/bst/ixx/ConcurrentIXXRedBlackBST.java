/*
 * Shared base for the int-keyed red-black trees: it gives the node a primitive int key and
 * supplies key-only ordered queries. These cover counts of keys up to, from, or between bounds,
 * floor and ceiling, and ascending key listings into an IArrayQueue. Each public query locks
 * readLock, runs a helper from root and unlocks in finally. The counting helpers follow one path
 * and add whole subtree sizes, so they depend on every node's size being current.
 */
package shz.core.st.bst.ixx;

import shz.core.queue.a.IArrayQueue;
import shz.core.st.bst.ConcurrentRedBlackBST;

abstract class ConcurrentIXXRedBlackBST<T extends ConcurrentIXXRedBlackBST.Node<T>>
        extends ConcurrentRedBlackBST<Integer, T> {
    private static final long serialVersionUID = -4232541923665906088L;

    /**
     * The key is kept as a primitive int so comparisons avoid boxing; subclasses add the value
     * field.
     */
    protected static abstract class Node<T extends Node<T>>
            extends ConcurrentRedBlackBST.Node<T> {
        private static final long serialVersionUID = -4996325675877219389L;
        protected int key;

        protected Node(int key, boolean red) {
            super(red);
            this.key = key;
        }
    }

    protected ConcurrentIXXRedBlackBST(T root) {
        super(root);
    }

    @Override
    protected final Integer key(T h) {
        return h.key;
    }

    public final int sizeLe(int hi) {
        readLock.lock();
        try {
            return sizeLe(root, hi);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Counts keys ≤ hi along one path: a node within range adds itself plus its whole left
     * subtree, then the walk goes right. Example: keys 1,3,5 rooted at 3 with hi=4 gives 1+1 at
     * the root; 5 is too large, its empty left ends the walk, and the result is 2.
     */
    protected final int sizeLe(T h, int hi) {
        int res = 0;
        while (h != null) {
            if (hi < h.key) {
                h = h.left;
            } else {
                res += 1 + size(h.left);
                h = h.right;
            }
        }
        return res;
    }

    public final int sizeGe(int lo) {
        readLock.lock();
        try {
            return sizeGe(root, lo);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Mirror of sizeLe: a node ≥ lo adds itself and its whole right subtree, then the walk goes
     * left.
     */
    protected final int sizeGe(T x, int lo) {
        int res = 0;
        while (x != null) {
            if (lo > x.key) {
                x = x.right;
            } else {
                res += 1 + size(x.right);
                x = x.left;
            }
        }
        return res;
    }

    public final int size(int lo, int hi) {
        // Reversed bounds throw instead of counting zero.
        if (lo > hi) {
            throw new IllegalArgumentException();
        }
        readLock.lock();
        try {
            return size(root, lo, hi);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Walks to the first node inside [lo, hi], where the range splits. From there sizeGe counts
     * the left part and sizeLe counts the right; when that node equals lo, nothing to its left can
     * qualify. Example: keys 1,3,5 rooted at 3 with lo=2 and hi=5 gives 0 from 1, plus 1 for 3,
     * plus 1 from 5, for a total of 2.
     */
    protected final int size(T x, int lo, int hi) {
        int res = 0;
        while (x != null) {
            if (lo > x.key) {
                x = x.right;
            } else if (lo == x.key) {
                res += 1 + sizeLe(x.right, hi);
                break;
            } else if (hi >= x.key) {
                res += sizeGe(x.left, lo) + 1 + sizeLe(x.right, hi);
                break;
            } else {
                x = x.left;
            }
        }
        return res;
    }

    public final Integer floor(int key) {
        readLock.lock();
        try {
            T h = floor(root, key);
            return h == null ? null : h.key;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Remembers the last node where the walk turned right, the largest key below the target seen
     * so far; an exact match returns at once. Example: keys 1,3,5 with key 4 makes 3 the
     * candidate, 5 sends the walk left to null, and 3 is returned.
     */
    protected final T floor(T h, int key) {
        T res = null;
        while (h != null) {
            if (key == h.key) {
                return h;
            } else if (key < h.key) {
                h = h.left;
            } else {
                res = h;
                h = h.right;
            }
        }
        return res;
    }

    public final Integer ceil(int key) {
        readLock.lock();
        try {
            T h = ceil(root, key);
            return h == null ? null : h.key;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Remembers the last node where the walk turned left, the smallest key above the target so
     * far; null means every key is smaller.
     */
    protected final T ceil(T h, int key) {
        T res = null;
        while (h != null) {
            if (key == h.key) {
                return h;
            } else if (key > h.key) {
                h = h.right;
            } else {
                res = h;
                h = h.left;
            }
        }
        return res;
    }

    public final IArrayQueue keys() {
        readLock.lock();
        // The capacity is read from size(root) while the lock is held and is at least 1 even for
        // an empty tree.
        IArrayQueue queue = IArrayQueue.of(Math.max(size(root), 1));
        try {
            keys(root, queue);
        } finally {
            readLock.unlock();
        }
        return queue;
    }

    /**
     * In-order recursion emits keys in ascending order; recursion depth equals tree height.
     */
    protected final void keys(T h, IArrayQueue queue) {
        if (h == null) {
            return;
        }
        keys(h.left, queue);
        queue.offer(h.key);
        keys(h.right, queue);
    }

    public final IArrayQueue keysLe(int hi) {
        final IArrayQueue queue = IArrayQueue.of();
        readLock.lock();
        try {
            keysLe(root, queue, hi);
        } finally {
            readLock.unlock();
        }
        return queue;
    }

    protected final void keysLe(T h, IArrayQueue queue, int hi) {
        if (h == null) {
            return;
        }
        if (hi < h.key) {
            keysLe(h.left, queue, hi);
        } else {
            keys(h.left, queue);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        }
    }

    public final IArrayQueue keysGe(int lo) {
        final IArrayQueue queue = IArrayQueue.of();
        readLock.lock();
        try {
            keysGe(root, queue, lo);
        } finally {
            readLock.unlock();
        }
        return queue;
    }

    protected final void keysGe(T h, IArrayQueue queue, int lo) {
        if (h == null) {
            return;
        }
        if (lo > h.key) {
            keysGe(h.right, queue, lo);
        } else {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keys(h.right, queue);
        }
    }

    /**
     * @param lo the lowest endpoint (inclusive)
     * @param hi the highest endpoint (inclusive)
     * @throws IllegalArgumentException if lo is greater than hi
     */
    public final IArrayQueue keys(int lo, int hi) {
        if (lo > hi) {
            throw new IllegalArgumentException();
        }
        final IArrayQueue queue = IArrayQueue.of();
        readLock.lock();
        try {
            keys(root, queue, lo, hi);
        } finally {
            readLock.unlock();
        }
        return queue;
    }

    protected final void keys(T h, IArrayQueue queue, int lo, int hi) {
        if (h == null) {
            return;
        }
        if (lo > h.key) {
            keys(h.right, queue, lo, hi);
        } else if (lo == h.key) {
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else if (hi >= h.key) {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else {
            keys(h.left, queue, lo, hi);
        }
    }
}
