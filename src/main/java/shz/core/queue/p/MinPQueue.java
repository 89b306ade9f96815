/*
 * Non-concurrent min-first queue on RBBSTPQueue: peek returns the leftmost element, or null when
 * empty, and delTop removes the leftmost node by descending left and rebalancing each node on
 * return.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 最小队列
 */
public final class MinPQueue<E> extends RBBSTPQueue<E> {
    private static final long serialVersionUID = 2530662136676032622L;

    public MinPQueue(Comparator<? super E> comparator) {
        super(comparator);
    }

    public static <E> MinPQueue<E> of(Comparator<? super E> comparator) {
        return new MinPQueue<>(comparator);
    }

    @Override
    public E peek() {
        if (root == null) return null;
        Node<E> h = root;
        while (h.left != null)
            h = h.left;
        return h.e;
    }

    @Override
    protected Node<E> delTop(Node<E> h) {
        // Leftmost node reached; its right subtree replaces it, and that subtree is null when the
        // node is a leaf.
        if (h.left == null)
            return h.right;
        if (!isRed(h.left) && !isRed(h.left.left))
            h = moveRedLeft(h);
        h.left = delTop(h.left);
        return balance(h);
    }
}
