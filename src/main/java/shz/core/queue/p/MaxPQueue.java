/*
 * Non-concurrent max-first queue on RBBSTPQueue; it overrides the public peek directly to read the
 * rightmost node, and its delTop removes that node with the same rotate, move-red and rebalance
 * steps as the concurrent max queue.
 */
package shz.core.queue.p;

import java.util.Comparator;

/**
 * 最大优先级队列
 */
public final class MaxPQueue<E> extends RBBSTPQueue<E> {
    private static final long serialVersionUID = 7993867654979754324L;

    public MaxPQueue(Comparator<? super E> comparator) {
        super(comparator);
    }

    public static <E> MaxPQueue<E> of(Comparator<? super E> comparator) {
        return new MaxPQueue<>(comparator);
    }

    @Override
    public E peek() {
        // An empty tree yields null rather than an exception.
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
        if (h.right == null)
            return h.left;
        if (!isRed(h.right) && !isRed(h.right.left))
            h = moveRedRight(h);
        h.right = delTop(h.right);
        return balance(h);
    }
}
