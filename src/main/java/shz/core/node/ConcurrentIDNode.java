/*
 * A doubly linked node holding a volatile int, with CAS on the value and on both links through
 * static field updaters. Inserting on either side loops a compare-and-set on this node's link
 * until it succeeds, then fixes the displaced neighbour. The whole insert runs inside one
 * class-wide lock. poll detaches this node with CAS on the neighbours' links, outside that lock.
 * The int varargs overloads build chains by repeated single inserts.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentIDNode implements DNode<ConcurrentIDNode> {
    private static final long serialVersionUID = -7774549081458197249L;

    public volatile int val;

    protected volatile ConcurrentIDNode next, prev;

    protected ConcurrentIDNode(int val) {
        this.val = val;
    }

    public static ConcurrentIDNode of(int e) {
        return new ConcurrentIDNode(e);
    }

    public static ConcurrentIDNode of() {
        return of(0);
    }

    /**
     * The updaters reflect on the field names val, next and prev, so renaming those fields breaks
     * class initialization. The fields must also stay volatile.
     */
    private static final AtomicIntegerFieldUpdater<ConcurrentIDNode> valUpdater = AtomicIntegerFieldUpdater.newUpdater(ConcurrentIDNode.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentIDNode, ConcurrentIDNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentIDNode.class, ConcurrentIDNode.class, "next");
    private static final AtomicReferenceFieldUpdater<ConcurrentIDNode, ConcurrentIDNode> prevUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentIDNode.class, ConcurrentIDNode.class, "prev");
    /**
     * This lock is shared by all instances, so inserts into unrelated lists still wait for each
     * other.
     */
    private static final Object LINK_LOCK = new Object();

    public boolean casVal(int expect, int update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public boolean casNext(ConcurrentIDNode expect, ConcurrentIDNode update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    public boolean casPrev(ConcurrentIDNode expect, ConcurrentIDNode update) {
        return prevUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentIDNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentIDNode node) {
        next = node;
    }

    @Override
    public final ConcurrentIDNode prev() {
        return prev;
    }

    @Override
    public final void prev(ConcurrentIDNode node) {
        prev = node;
    }

    @Override
    public final ConcurrentIDNode addNext(ConcurrentIDNode node) {
        ConcurrentIDNode next;
        synchronized (LINK_LOCK) {
            // If another thread changed this.next between the read and the CAS, the loop rereads
            // it and rewires node before trying again.
            do {
                next = this.next;
                node.prev = this;
                node.next = next;
            } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
            // Example: with A<->B, A.addNext(N) ends as A<->N<->B. Without this step B.prev would
            // still be A.
            if (next != null) next.prev = node;
        }
        return node;
    }

    @Override
    public final ConcurrentIDNode addPrev(ConcurrentIDNode node) {
        ConcurrentIDNode prev;
        synchronized (LINK_LOCK) {
            // This mirrors addNext. node's links are set from the prev value just read, and the
            // CAS installs node only if this.prev still equals that value.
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
        // If prev.casNext fails because another thread moved prev.next, the successor's back link
        // is left untouched.
        ConcurrentIDNode prev = this.prev, next = this.next;
        if (prev != null) {
            if (prev.casNext(this, next) && next != null) {
                next.prev = prev;
            }
        } else if (next != null) {
            next.casPrev(this, null);
        }
    }

    public final ConcurrentIDNode addNext(int e) {
        return addNext(of(e));
    }

    public final ConcurrentIDNode addNext(int... es) {
        ConcurrentIDNode next = this;
        // addNext(4, 5) on A yields A,4,5, followed by A's old successor. The node holding 5 is
        // returned.
        for (int e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentIDNode addPrev(int e) {
        return addPrev(of(e));
    }

    public final ConcurrentIDNode addPrev(int... es) {
        ConcurrentIDNode prev = this;
        // addPrev(4, 5) on A yields 5,4,A and returns the node holding 5, which is the new
        // leftmost of the three.
        for (int e : es) prev = prev.addPrev(e);
        return prev;
    }
}
