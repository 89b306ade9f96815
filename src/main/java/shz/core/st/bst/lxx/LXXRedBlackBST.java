/*
 * Holds each node's key and answers ordered queries over the left-leaning red-black tree. The
 * queries are counts at or below, at or above, or between bounds; floor and ceiling; and ascending
 * key lists in an LArrayQueue. Counting and floor/ceil follow one root-to-leaf path, adding size()
 * of whole subtrees instead of visiting them. So they stay correct only while subclasses keep node
 * sizes current.
 */
package shz.core.st.bst.lxx;

import shz.core.queue.a.LArrayQueue;
import shz.core.st.bst.RedBlackBST;

/**
 * 红黑树-左倾染色(2-3树)
 */
abstract class LXXRedBlackBST<K extends Comparable<? super K>, T extends LXXRedBlackBST.Node<K, T>>
        extends RedBlackBST<K, T> {
    private static final long serialVersionUID = 3087877562050038480L;
    
    protected static abstract class Node<K extends Comparable<? super K>, T extends Node<K, T>>
            extends RedBlackBST.Node<T> {
        private static final long serialVersionUID = 4580973036775370220L;
        
        protected K key;
        
        protected Node(K key, boolean red) {
            super(red);
            this.key = key;
        }
    }
    
    protected LXXRedBlackBST(T root) {
        super(root);
    }
    
    @Override
    protected final K key(T h) {
        return h.key;
    }
    
    /**
     * 键小于等于hi的Key个数
     */
    public final int sizeLe(K hi) {
        return sizeLe(root, hi);
    }
    
    /**
     * A node at or below hi counts itself plus its whole left subtree, then the search goes right.
     * Example: keys 1..7, root 4 with children 2 and 6, hi=5: node 4 adds 1+3, node 6 is passed on
     * the left, node 5 adds 1+0, giving 5.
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
    
    /**
     * 键大于等于lo的Key个数
     */
    public final int sizeGe(K lo) {
        return sizeGe(root, lo);
    }
    
    /**
     * This mirrors sizeLe: a node at or above lo counts itself and its right subtree, then the
     * search goes left.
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
    
    /**
     * 键在[lo, hi]范围(闭区间)内的Key个数
     */
    public final int size(K lo, K hi) {
        if (lo.compareTo(hi) > 0) throw new IllegalArgumentException();
        return size(root, lo, hi);
    }
    
    /**
     * The search descends until a node lies inside the range. There the left side is counted with
     * sizeGe and the right side with sizeLe, so no key is counted twice. Example: keys 1..7, lo=3,
     * hi=5: root 4 splits, giving 1+1+1=3.
     */
    protected final int size(T h, K lo, K hi) {
        int res = 0;
        while (h != null) {
            final int cmp = lo.compareTo(h.key);
            if (cmp > 0) h = h.right;
            else if (cmp == 0) {
                res += 1 + sizeLe(h.right, hi);
                break;
            } else if (hi.compareTo(h.key) < 0) h = h.left;
            else {
                res += sizeGe(h.left, lo) + 1 + sizeLe(h.right, hi);
                break;
            }
        }
        return res;
    }
    
    /**
     * 键小于等于key的最大的Key
     */
    public final K floor(K key) {
        final T h = floor(root, key);
        return h == null ? null : h.key;
    }
    
    /**
     * The last node passed on the right is the best candidate so far; an exact match returns at
     * once, and null means every key is greater.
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
    
    /**
     * 键大于等于key的最小的Key
     */
    public final K ceil(K key) {
        final T h = ceil(root, key);
        return h == null ? null : h.key;
    }
    
    /**
     * The last node passed on the left is the best candidate; null means every key is smaller.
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
        // Capacity matches the whole tree but is at least 1.
        final LArrayQueue<K> queue = LArrayQueue.of(Math.max(size(root), 1));
        keys(root, queue);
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
        keysLe(root, queue, hi);
        return queue;
    }
    
    /**
     * A node within the bound takes its whole left subtree unfiltered; only the right side is
     * still checked against hi.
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
        keysGe(root, queue, lo);
        return queue;
    }
    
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
        keys(root, queue, lo, hi);
        return queue;
    }
    
    /**
     * Once a node lies in [lo, hi], lo can only be crossed on the left and hi on the right, so the
     * one-sided helpers take over while the output stays ascending.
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
