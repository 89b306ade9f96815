/*
 * Max-first priority queue: peek0 follows right links from the root to the rightmost node, and
 * delTop deletes that node recursively, restructuring with inherited red-black helpers on the way
 * down and calling balance on each node as the recursion returns.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 并发最大优先级队列
 */
public final class ConcurrentMaxPQueue<E> extends ConcurrentRBBSTPQueue<E> {
    private static final long serialVersionUID = -5074168243264342412L;

    public ConcurrentMaxPQueue(Comparator<? super E> comparator) {
        super(comparator);
    }

    public static <E> ConcurrentMaxPQueue<E> of(Comparator<? super E> comparator) {
        return new ConcurrentMaxPQueue<>(comparator);
    }

    @Override
    protected E peek0() {
        if (root == null) return null;
        Node<E> h = root;
        while (h.right != null)
            h = h.right;
        return h.e;
    }

    @Override
    protected Node<E> delTop(Node<E> h) {
        if (isRed(h.left))
            h = rotateRight(h);
        // No right child means h is the maximum, so its left subtree takes its place.
        if (h.right == null)
            return h.left;
        if (!isRed(h.right) && !isRed(h.right.left))
            h = moveRedRight(h);
        h.right = delTop(h.right);
        return balance(h);
    }
}
