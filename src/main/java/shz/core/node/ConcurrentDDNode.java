/*
 * A doubly linked node holding a volatile double, whose next and prev links are changed by atomic
 * compare-and-set. addNext and addPrev splice a node in on one side of this one. Each retries its
 * CAS until the link it read is still current, then repoints the old neighbour's back link. Both
 * hold a single lock shared by every node of the class, so two splices never interleave. poll
 * unlinks this node using CAS alone and does not take that lock. The varargs helpers chain single
 * splices, each starting from the node the previous call returned.
 */
package shz.core.node;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentDDNode implements DNode<ConcurrentDDNode> {
    private static final long serialVersionUID = -3869868950092555091L;

    public volatile double val;

    protected volatile ConcurrentDDNode next, prev;

    protected ConcurrentDDNode(double val) {
        this.val = val;
    }

    public static ConcurrentDDNode of(double e) {
        return new ConcurrentDDNode(e);
    }

    public static ConcurrentDDNode of() {
        return of(0);
    }

    /**
     * A VarHandle is used for val because the JDK field updaters cover int, long and references
     * but not double. A failed lookup aborts class initialization.
     */
    private static final VarHandle valUpdater;

    static {
        try {
            valUpdater = MethodHandles.lookup().findVarHandle(ConcurrentDDNode.class, "val", double.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private static final AtomicReferenceFieldUpdater<ConcurrentDDNode, ConcurrentDDNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentDDNode.class, ConcurrentDDNode.class, "next");
    private static final AtomicReferenceFieldUpdater<ConcurrentDDNode, ConcurrentDDNode> prevUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentDDNode.class, ConcurrentDDNode.class, "prev");
    /**
     * This field is static, so one monitor serializes addNext and addPrev across every node of
     * this class, not just within one list.
     */
    private static final Object LINK_LOCK = new Object();

    /**
     * VarHandle compareAndSet on a double compares bit patterns, so 0.0 and -0.0 do not match each
     * other.
     */
    public boolean casVal(double expect, double update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public boolean casNext(ConcurrentDDNode expect, ConcurrentDDNode update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    public boolean casPrev(ConcurrentDDNode expect, ConcurrentDDNode update) {
        return prevUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentDDNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentDDNode node) {
        next = node;
    }

    @Override
    public final ConcurrentDDNode prev() {
        return prev;
    }

    @Override
    public final void prev(ConcurrentDDNode node) {
        prev = node;
    }

    @Override
    public final ConcurrentDDNode addNext(ConcurrentDDNode node) {
        ConcurrentDDNode next;
        synchronized (LINK_LOCK) {
            // The node's own links are written before the CAS publishes it, so a thread that
            // reaches it through this.next also sees its links.
            do {
                next = this.next;
                node.prev = this;
                node.next = next;
            } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
            // The old successor's back link is patched after the CAS. For example, with A<->B,
            // A.addNext(N) leaves A<->N<->B with B.prev set to N.
            if (next != null) next.prev = node;
        }
        return node;
    }

    @Override
    public final ConcurrentDDNode addPrev(ConcurrentDDNode node) {
        ConcurrentDDNode prev;
        synchronized (LINK_LOCK) {
            do {
                prev = this.prev;
                node.prev = prev;
                node.next = this;
            } while (!casPrev(prev, node));//若发生竞争则重新定位最后链接结束点
            if (prev != null) prev.next = node;
        }
        return node;
    }

    @Override
    public final void poll() {
        // Both neighbours are read once. The successor's prev is repointed only when prev.casNext
        // won, meaning prev still pointed here. For a head node with no prev, only the successor's
        // back link is cleared.
        ConcurrentDDNode prev = this.prev, next = this.next;
        if (prev != null) {
            if (prev.casNext(this, next) && next != null) {
                next.prev = prev;
            }
        } else if (next != null) {
            next.casPrev(this, null);
        }
    }

    public final ConcurrentDDNode addNext(double e) {
        return addNext(of(e));
    }

    public final ConcurrentDDNode addNext(double... es) {
        // Each value goes after the node made for the previous value. addNext(1, 2, 3) on A gives
        // A,1,2,3 and returns the node holding 3; an empty array returns this.
        ConcurrentDDNode next = this;
        for (double e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentDDNode addPrev(double e) {
        return addPrev(of(e));
    }

    public final ConcurrentDDNode addPrev(double... es) {
        // Each value goes before the node made for the previous value, so addPrev(1, 2, 3) on A
        // gives 3,2,1,A and returns the node holding 3.
        ConcurrentDDNode prev = this;
        for (double e : es) prev = prev.addPrev(e);
        return prev;
    }
}
