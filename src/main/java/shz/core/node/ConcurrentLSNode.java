/*
 * A generic singly linked node whose volatile value and next link can be compare-and-set. addNext
 * publishes a node right after this one through a retried CAS. addPrev inserts after this node and
 * swaps values, giving the effect of inserting in front. poll removes this node's value by copying
 * in the successor's value and unlinking the successor. At the tail, poll sets the value to null
 * instead.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentLSNode<E> implements SNode<ConcurrentLSNode<E>> {
    private static final long serialVersionUID = 2243716435843150664L;

    public volatile E val;

    protected volatile ConcurrentLSNode<E> next;

    protected ConcurrentLSNode(E val) {
        this.val = val;
    }

    public static <E> ConcurrentLSNode<E> of(E e) {
        return new ConcurrentLSNode<>(e);
    }

    public static <E> ConcurrentLSNode<E> of() {
        return of(null);
    }

    /**
     * Raw-typed updaters are needed because a generic class literal cannot be written.
     * Object.class matches the erased type of val.
     */
    private static final AtomicReferenceFieldUpdater<ConcurrentLSNode, Object> valUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentLSNode.class, Object.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentLSNode, ConcurrentLSNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentLSNode.class, ConcurrentLSNode.class, "next");

    /**
     * AtomicReferenceFieldUpdater compares by reference with ==, so an equal but distinct expect
     * object does not match.
     */
    public final boolean casVal(E expect, E update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public final boolean casNext(ConcurrentLSNode<E> expect, ConcurrentLSNode<E> update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentLSNode<E> next() {
        return next;
    }

    @Override
    public final void next(ConcurrentLSNode<E> node) {
        next = node;
    }

    @Override
    public final ConcurrentLSNode<E> addNext(ConcurrentLSNode<E> node) {
        ConcurrentLSNode<E> next;
        // The retry loop reads this.next again whenever another thread inserted first, and relinks
        // node to the newer successor.
        do {
            next = this.next;
            node.next = next;
        } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
        return node;
    }

    @Override
    public final ConcurrentLSNode<E> addPrev(ConcurrentLSNode<E> node) {
        // Example: this holds "a" with successor X. addPrev(of("b")) leaves this holding "b", then
        // a node holding "a", then X, and returns this.
        ConcurrentLSNode<E> clsNode = addNext(node);
        E val;
        do {
            val = this.val;
        } while (!casVal(val, clsNode.val));
        clsNode.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentLSNode<E> next = this.next;
        // The tail has no value to pull in, so val becomes null and the node stays.
        if (next == null) val = null;
        else {
            // Only after the successor is unlinked does its value move into this node. A failed
            // CAS changes nothing.
            if (casNext(next, next.next)) {
                val = next.val;
            }
        }
    }

    public final ConcurrentLSNode<E> addNext(E e) {
        return addNext(of(e));
    }

    @SafeVarargs
    public final ConcurrentLSNode<E> addNext(E... es) {
        ConcurrentLSNode<E> next = this;
        // addNext("x", "y") on A yields A,"x","y", followed by A's old successor, and returns the
        // node holding "y".
        for (E e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentLSNode<E> addPrev(E e) {
        return addPrev(of(e));
    }

    @SafeVarargs
    public final ConcurrentLSNode<E> addPrev(E... es) {
        // Each element ends up in front of the previous one, so addPrev("x", "y") on a node
        // holding "a" reads "y","x","a".
        for (E e : es) addPrev(e);
        return this;
    }

}
