/*
 * A doubly linked node holding a volatile long. Its value and its two links each have a
 * compare-and-set backed by static field updaters. addNext and addPrev set up the new node's
 * links, publish it by CAS on this node's link, and retry if that link moved. They then repoint
 * the old neighbour's back link, all under one lock shared by the class. poll detaches this node
 * through CAS on its neighbours without the lock. The long varargs helpers chain one insert per
 * element.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentJDNode implements DNode<ConcurrentJDNode> {
    private static final long serialVersionUID = 6121417618430692988L;

    public volatile long val;

    protected volatile ConcurrentJDNode next, prev;

    protected ConcurrentJDNode(long val) {
        this.val = val;
    }

    public static ConcurrentJDNode of(long e) {
        return new ConcurrentJDNode(e);
    }

    public static ConcurrentJDNode of() {
        return of(0);
    }

    /**
     * AtomicLongFieldUpdater gives atomic compare-and-set on the volatile long field val.
     */
    private static final AtomicLongFieldUpdater<ConcurrentJDNode> valUpdater = AtomicLongFieldUpdater.newUpdater(ConcurrentJDNode.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentJDNode, ConcurrentJDNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentJDNode.class, ConcurrentJDNode.class, "next");
    private static final AtomicReferenceFieldUpdater<ConcurrentJDNode, ConcurrentJDNode> prevUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentJDNode.class, ConcurrentJDNode.class, "prev");
    /**
     * One static monitor for every ConcurrentJDNode, so all inserts in all lists run one at a
     * time.
     */
    private static final Object LINK_LOCK = new Object();

    public boolean casVal(long expect, long update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public boolean casNext(ConcurrentJDNode expect, ConcurrentJDNode update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    public boolean casPrev(ConcurrentJDNode expect, ConcurrentJDNode update) {
        return prevUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentJDNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentJDNode node) {
        next = node;
    }

    @Override
    public final ConcurrentJDNode prev() {
        return prev;
    }

    @Override
    public final void prev(ConcurrentJDNode node) {
        prev = node;
    }

    @Override
    public final ConcurrentJDNode addNext(ConcurrentJDNode node) {
        ConcurrentJDNode next;
        synchronized (LINK_LOCK) {
            // node.prev and node.next are rewritten on each pass, so after the CAS wins they match
            // the successor it replaced.
            do {
                next = this.next;
                node.prev = this;
                node.next = next;
            } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
            // Example: with A<->B, A.addNext(N) leaves A<->N<->B. Inserting at the tail, where
            // next is null, skips this step.
            if (next != null) next.prev = node;
        }
        return node;
    }

    @Override
    public final ConcurrentJDNode addPrev(ConcurrentJDNode node) {
        ConcurrentJDNode prev;
        synchronized (LINK_LOCK) {
            // Same pattern as addNext, aimed at this.prev. The CAS only succeeds if the
            // predecessor read at the top of the loop is still in place.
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
        // A fresh snapshot of both neighbours. The successor is rewired only when the
        // predecessor's CAS confirmed it still pointed at this node.
        ConcurrentJDNode prev = this.prev, next = this.next;
        if (prev != null) {
            if (prev.casNext(this, next) && next != null) {
                next.prev = prev;
            }
        } else if (next != null) {
            next.casPrev(this, null);
        }
    }

    public final ConcurrentJDNode addNext(long e) {
        return addNext(of(e));
    }

    public final ConcurrentJDNode addNext(long... es) {
        ConcurrentJDNode next = this;
        // With values 7, 8 on A, the result is A,7,8 followed by the former successor, and the
        // node holding 8 is returned.
        for (long e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentJDNode addPrev(long e) {
        return addPrev(of(e));
    }

    public final ConcurrentJDNode addPrev(long... es) {
        ConcurrentJDNode prev = this;
        // With values 7, 8 on A, the result is 8,7,A, and the node holding 8 is returned.
        for (long e : es) prev = prev.addPrev(e);
        return prev;
    }
}
