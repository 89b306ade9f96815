/*
 * Shared base for red-black tree maps keyed by primitive int, where each subclass's node type adds
 * its own value field. It supplies the base RedBlackBST with a node's key and adds order queries
 * that use only keys and subtree sizes: counts of keys at most, at least or between bounds, floor
 * and ceiling, and ascending key lists written to an IArrayQueue. The counting methods walk a
 * single path from the root and add whole subtree sizes instead of visiting every node.
 */
package shz.core.st.bst.ixx;

import shz.core.queue.a.IArrayQueue;
import shz.core.st.bst.RedBlackBST;

/**
 * <b>IXX</b> 形式的 <a href="http://en.wikipedia.org/wiki/Red-black_tree">红黑树</a> 映射实现。
 */
abstract class IXXRedBlackBST<T extends IXXRedBlackBST.Node<T>> extends RedBlackBST<Integer, T> {

    private static final long serialVersionUID = 5215623044709006335L;

    protected static abstract class Node<T extends Node<T>> extends RedBlackBST.Node<T> {

        private static final long serialVersionUID = 8298739800289410478L;

        /**
         * 键
         */
        protected int key;

        protected Node(int key, boolean red) {
            super(red);
            this.key = key;
        }

    }

    protected IXXRedBlackBST(T root) {
        super(root);
    }

    // RedBlackBST 实现支持
    // [START]

    @Override
    protected final Integer key(T h) {
        return h.key;
    }

    // [END] RedBlackBST 实现支持

    public final int sizeLe(int hi) {
        return sizeLe(root, hi);
    }

    protected final int sizeLe(T h, int hi) {
        int res = 0;
        // Each node with key at most hi is counted together with its whole left subtree before the
        // walk moves right. Example: root 4 with children 2 and 6, hi 5: at 4 it adds 1 + 1, then
        // 6 sends it left to null, giving 2.
        while (h != null) {
            if (hi < h.key) h = h.left;
            else {
                res += 1 + size(h.left);
                h = h.right;
            }
        }
        return res;
    }

    public final int sizeGe(int lo) {
        return sizeGe(root, lo);
    }

    protected final int sizeGe(T x, int lo) {
        int res = 0;
        // Mirror of sizeLe: a node with key at least lo is counted with its whole right subtree,
        // then the walk moves left.
        while (x != null) {
            if (lo > x.key) x = x.right;
            else {
                res += 1 + size(x.right);
                x = x.left;
            }
        }
        return res;
    }

    public final int size(int lo, int hi) {
        // lo equal to hi is allowed and counts zero or one key.
        if (lo > hi) throw new IllegalArgumentException();
        return size(root, lo, hi);
    }

    protected final int size(T x, int lo, int hi) {
        int res = 0;
        // The walk stops at the first node inside [lo, hi]; below it sizeGe counts the left part
        // and sizeLe the right. Example: keys 1, 3, 5, 7, 9 rooted at 5, lo 2, hi 8: 5 is inside,
        // the left subtree {1, 3} gives 1, the right {7, 9} gives 1, total 3.
        while (x != null) {
            if (lo > x.key) x = x.right;
            else if (lo == x.key) {
                // When lo equals the key, the left subtree holds only smaller keys, so just the
                // right side is counted.
                res += 1 + sizeLe(x.right, hi);
                break;
            } else if (hi >= x.key) {
                res += sizeGe(x.left, lo) + 1 + sizeLe(x.right, hi);
                break;
            } else x = x.left;
        }
        return res;
    }

    public final Integer floor(int key) {
        T h = floor(root, key);
        return h == null ? null : h.key;
    }

    protected final T floor(T h, int key) {
        T res = null;
        // Each node passed on the way right is the best floor so far. Example: keys 2, 4, 6 rooted
        // at 4, key 5: res becomes 4, then 6 sends the walk left to null, so 4 is returned.
        while (h != null) {
            if (key == h.key) return h;
            else if (key < h.key) h = h.left;
            else {
                res = h;
                h = h.right;
            }
        }
        return res;
    }

    public final Integer ceil(int key) {
        T h = ceil(root, key);
        return h == null ? null : h.key;
    }

    protected final T ceil(T h, int key) {
        T res = null;
        // Mirror of floor: each node passed on the way left is the best ceiling so far.
        while (h != null) {
            if (key == h.key) return h;
            else if (key > h.key) h = h.right;
            else {
                res = h;
                h = h.left;
            }
        }
        return res;
    }

    public final IArrayQueue keys() {
        // The capacity is at least 1 even for an empty tree.
        IArrayQueue queue = IArrayQueue.of(Math.max(size(root), 1));
        keys(root, queue);
        return queue;
    }

    /**
     * In-order traversal, so keys are offered in ascending order.
     */
    protected final void keys(T h, IArrayQueue queue) {
        if (h == null) return;
        keys(h.left, queue);
        queue.offer(h.key);
        keys(h.right, queue);
    }

    public final IArrayQueue keysLe(int hi) {
        IArrayQueue queue = IArrayQueue.of();
        keysLe(root, queue, hi);
        return queue;
    }

    protected final void keysLe(T h, IArrayQueue queue, int hi) {
        if (h == null) return;
        // Once a key is at most hi its whole left subtree also qualifies, so plain keys copies it
        // without comparisons.
        if (hi < h.key) keysLe(h.left, queue, hi);
        else {
            keys(h.left, queue);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        }
    }

    public final IArrayQueue keysGe(int lo) {
        IArrayQueue queue = IArrayQueue.of();
        keysGe(root, queue, lo);
        return queue;
    }

    protected final void keysGe(T h, IArrayQueue queue, int lo) {
        if (h == null) return;
        if (lo > h.key) keysGe(h.right, queue, lo);
        else {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keys(h.right, queue);
        }
    }

    public final IArrayQueue keys(int lo, int hi) {
        if (lo > hi) throw new IllegalArgumentException();
        IArrayQueue queue = IArrayQueue.of();
        keys(root, queue, lo, hi);
        return queue;
    }

    /**
     * Uses the same split as the range count: find the first key inside [lo, hi], then list the
     * qualifying left part with keysGe, the key itself, and the right part with keysLe, keeping
     * ascending order.
     */
    protected final void keys(T h, IArrayQueue queue, int lo, int hi) {
        if (h == null) return;
        if (lo > h.key) keys(h.right, queue, lo, hi);
        else if (lo == h.key) {
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else if (hi >= h.key) {
            keysGe(h.left, queue, lo);
            queue.offer(h.key);
            keysLe(h.right, queue, hi);
        } else keys(h.left, queue, lo, hi);
    }

}
