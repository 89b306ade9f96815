/*
 * Supplies the key-based queries shared by the keyed red-black trees: counts of keys at or below,
 * at or above and between bounds, floor and ceiling lookups, and key listings, each run under the
 * inherited readLock. Every query walks down from root and relies on the per-node size field that
 * subclasses keep up to date, so counts add whole subtree sizes instead of visiting each node.
 * Listings fill an LArrayQueue in ascending key order by combining the full in-order traversal
 * with the one-sided bounded ones.
 */
package shz.core.st.bst.lxx;

import shz.core.queue.a.LArrayQueue;
import shz.core.st.bst.ConcurrentRedBlackBST;

abstract class ConcurrentLXXRedBlackBST<K extends Comparable<? super K>, T extends ConcurrentLXXRedBlackBST.Node<K, T>> extends ConcurrentRedBlackBST<K, T> {
    private static final long serialVersionUID = 4914105660661751047L;

    protected static abstract class Node<K extends Comparable<? super K>, T extends Node<K, T>> extends ConcurrentRedBlackBST.Node<T> {
        private static final long serialVersionUID = 3142772803228568099L;
        protected K key;

        protected Node(K key, boolean red) {
            super(red);
            this.key = key;
        }
    }

    protected ConcurrentLXXRedBlackBST(T root) {super(root);}

    @Override
    protected final K key(T h) {return h.key;}

    public final int sizeLe(K hi) {
        readLock.lock();
        try {return sizeLe(root, hi);} finally {readLock.unlock();}
    }

    /**
     * Counts keys <= hi: each node not above hi adds itself plus its whole left subtree, then the
     * walk goes right. Example with keys 1 to 7 balanced under root 4 and hi = 5: node 4 adds 1 +
     * 3, the walk goes to 6, then left to 5, which adds 1, for a total of 5.
     */
    protected final int sizeLe(T h, K hi) {
        int res = 0;
        while (h != null) {
            if (hi.compareTo(h.key) < 0) h = h.left;
            else {
                res += 1 + size(h.left);
                h = h.right;
            }
        }
        return res;
    }

    public final int sizeGe(K lo) {
        readLock.lock();
        try {return sizeGe(root, lo);} finally {readLock.unlock();}
    }

    /**
     * Mirror of sizeLe: each node at or above lo adds itself plus its whole right subtree, then
     * the walk goes left.
     */
    protected final int sizeGe(T h, K lo) {
        int res = 0;
        while (h != null) {
            if (lo.compareTo(h.key) > 0) h = h.right;
            else {
                res += 1 + size(h.right);
                h = h.left;
            }
        }
        return res;
    }

    public final int size(K lo, K hi) {
        if (lo.compareTo(hi) > 0) throw new IllegalArgumentException();
        readLock.lock();
        try {return size(root, lo, hi);} finally {readLock.unlock();}
    }

    /**
     * Walks down until a node lies inside the range; that node splits the range, so the result is
     * the node plus the keys >= lo on its left and the keys <= hi on its right. A node equal to lo
     * needs only its right side, since nothing on its left can be >= lo. Callers pass lo <= hi,
     * which the public method enforces.
     */
    protected final int size(T h, K lo, K hi) {
        int res = 0;
        while (h != null) {
            final int cmp = lo.compareTo(h.key);
            if (cmp > 0) h = h.right;
            else if (cmp == 0) {
                res += 1 + sizeLe(h.right, hi);
                break;
            } else if (hi.compareTo(h.key) >= 0) {
                res += sizeGe(h.left, lo) + 1 + sizeLe(h.right, hi);
                break;
            } else h = h.left;
        }
        return res;
    }

    public final K floor(K key) {
        readLock.lock();
        try {
            final T h = floor(root, key);
            return h == null ? null : h.key;
        } finally {readLock.unlock();}
    }

    /**
     * Remembers the last node on the path whose key is below key as the best candidate; an exact
     * match returns at once, and null means no key is at or below key.
     */
    protected final T floor(T h, K key) {
        T res = null;
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) return h;
            if (cmp < 0) h = h.left;
            else {
                res = h;
                h = h.right;
            }
        }
        return res;
    }

    public final K ceil(K key) {
        readLock.lock();
        try {
            final T h = ceil(root, key);
            return h == null ? null : h.key;
        } finally {readLock.unlock();}
    }

    /**
     * Mirror of floor: remembers the last node above key on the path, and null means no key is at
     * or above key.
     */
    protected final T ceil(T h, K key) {
        T res = null;
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) return h;
            if (cmp > 0) h = h.right;
            else {
                res = h;
                h = h.left;
            }
        }
        return res;
    }


    public final LArrayQueue<K> keys() {
        readLock.lock();
        // The queue capacity is the tree size, raised to 1 so an empty tree still requests a
        // positive capacity.
        final LArrayQueue<K> queue = LArrayQueue.of(Math.max(size(root), 1));
        try {this.keys(root, queue);} finally {readLock.unlock();}
        return queue;
    }

    protected final void keys(T h, LArrayQueue<K> queue) {
        if (h == null) return;
        keys(h.left, queue);
        queue.offer(h.key);
        keys(h.right, queue);
    }

    public final LArrayQueue<K> keysLe(K hi) {
        final LArrayQueue<K> queue = LArrayQueue.of();
        readLock.lock();
        try {keysLe(root, queue, hi);} finally {readLock.unlock();}
        return queue;
    }

    /**
     * Skips left while the node is above hi; otherwise the whole left subtree is listed unbounded
     * before the node, and only the right side needs the bound again.
     */
    protected final void keysLe(T h, LArrayQueue<K> queue, K hi) {
        if (h == null) return;
        if (hi.compareTo(h.key) < 0) keysLe(h.left, queue, hi);
        else {
            keys(h.left, queue);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        }
    }

    public final LArrayQueue<K> keysGe(K lo) {
        final LArrayQueue<K> queue = LArrayQueue.of();
        readLock.lock();
        try {keysGe(root, queue, lo);} finally {readLock.unlock();}
        return queue;
    }

    /**
     * Mirror of keysLe: left side stays bounded by lo, the right subtree of a qualifying node is
     * listed in full after it.
     */
    protected final void keysGe(T h, LArrayQueue<K> queue, K lo) {
        if (h == null) return;
        if (lo.compareTo(h.key) > 0) keysGe(h.right, queue, lo);
        else {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keys(h.right, queue);
        }
    }

    public final LArrayQueue<K> keys(K lo, K hi) {
        if (lo.compareTo(hi) > 0) throw new IllegalArgumentException();
        final LArrayQueue<K> queue = LArrayQueue.of();
        readLock.lock();
        try {keys(root, queue, lo, hi);} finally {readLock.unlock();}
        return queue;
    }

    /**
     * Uses the same split as size(T, K, K), so the keys come out in ascending order: the bounded
     * left part, the split node, then the bounded right part.
     */
    protected final void keys(T h, LArrayQueue<K> queue, K lo, K hi) {
        if (h == null) return;
        final int cmp = lo.compareTo(h.key);
        if (cmp > 0) keys(h.right, queue, lo, hi);
        else if (cmp == 0) {
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else if (hi.compareTo(h.key) >= 0) {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else keys(h.left, queue, lo, hi);
    }
}
