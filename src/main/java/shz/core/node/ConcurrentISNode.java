/*
 * A singly linked node holding a volatile int, with CAS on both the value and the next link.
 * addNext pushes a node right after this one through a CAS retry loop. addPrev cannot reach a
 * predecessor, so it inserts after this node and then swaps values. That makes the new value
 * appear at this node's position. poll removes this node's value by copying in the successor's
 * value and unlinking the successor.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentISNode implements SNode<ConcurrentISNode> {
    private static final long serialVersionUID = -1736822671335204853L;

    public volatile int val;

    protected volatile ConcurrentISNode next;

    protected ConcurrentISNode(int val) {
        this.val = val;
    }

    public static ConcurrentISNode of(int e) {
        return new ConcurrentISNode(e);
    }

    public static ConcurrentISNode of() {
        return of(0);
    }

    private static final AtomicIntegerFieldUpdater<ConcurrentISNode> valUpdater = AtomicIntegerFieldUpdater.newUpdater(ConcurrentISNode.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentISNode, ConcurrentISNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentISNode.class, ConcurrentISNode.class, "next");

    public final boolean casVal(int expect, int update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public final boolean casNext(ConcurrentISNode expect, ConcurrentISNode update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentISNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentISNode node) {
        next = node;
    }

    @Override
    public final ConcurrentISNode addNext(ConcurrentISNode node) {
        ConcurrentISNode next;
        // The retry loop keeps node.next equal to the successor that the winning CAS replaced.
        do {
            next = this.next;
            node.next = next;
        } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
        return node;
    }

    @Override
    public final ConcurrentISNode addPrev(ConcurrentISNode node) {
        // Example: this holds 5 and links to X. addPrev(of(9)) leaves this holding 9, then a node
        // holding 5, then X, and returns this rather than the inserted node.
        ConcurrentISNode cisNode = addNext(node);
        int val;
        // The value swap is a CAS loop of its own, separate from the link CAS.
        do {
            val = this.val;
        } while (!casVal(val, cisNode.val));
        cisNode.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentISNode next = this.next;
        // At the tail there is no value to pull in, so val is reset to 0.
        if (next == null) val = 0;
        else {
            // If the CAS fails, neither the link nor val changes.
            if (casNext(next, next.next)) {
                val = next.val;
            }
        }
    }

    public final ConcurrentISNode addNext(int e) {
        return addNext(of(e));
    }

    public final ConcurrentISNode addNext(int... es) {
        ConcurrentISNode next = this;
        for (int e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentISNode addPrev(int e) {
        return addPrev(of(e));
    }

    public final ConcurrentISNode addPrev(int... es) {
        // Each value lands in front of the previous one. On a node holding 5, addPrev(1, 2, 3)
        // reads 3,2,1,5 from this node.
        for (int e : es) addPrev(e);
        return this;
    }
}
