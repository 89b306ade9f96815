/*
 * Min-first counterpart: peek0 follows left links to the leftmost node, and delTop removes that
 * node recursively, applying moveRedLeft where needed before descending and calling balance on
 * each node as the recursion returns.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 并发最小优先级队列
 */
public final class ConcurrentMinPQueue<E> extends ConcurrentRBBSTPQueue<E> {
    private static final long serialVersionUID = 8992388275881337227L;

    public ConcurrentMinPQueue(Comparator<? super E> comparator) {
        super(comparator);
    }

    public static <E> ConcurrentMinPQueue<E> of(Comparator<? super E> comparator) {
        return new ConcurrentMinPQueue<>(comparator);
    }

    @Override
    protected E peek0() {
        if (root == null) return null;
        Node<E> h = root;
        while (h.left != null)
            h = h.left;
        return h.e;
    }

    @Override
    protected Node<E> delTop(Node<E> h) {
        // h is the minimum; its right subtree, possibly null, takes its place.
        if (h.left == null)
            return h.right;
        if (!isRed(h.left) && !isRed(h.left.left))
            h = moveRedLeft(h);
        h.left = delTop(h.left);
        return balance(h);
    }
}
