/*
 * A singly linked node holding a volatile long. Links and value are updated with compare-and-set.
 * addNext pushes a node directly after this one with a CAS retry loop. addPrev places a value in
 * front by inserting after this node and then swapping values, so the caller's node keeps its
 * identity as the head. poll drops the value at this node by pulling in the successor's value and
 * skipping the successor.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ConcurrentJSNode implements SNode<ConcurrentJSNode> {
    private static final long serialVersionUID = -6374622330255464371L;

    public volatile long val;

    protected volatile ConcurrentJSNode next;

    protected ConcurrentJSNode(long val) {
        this.val = val;
    }

    public static ConcurrentJSNode of(long e) {
        return new ConcurrentJSNode(e);
    }

    public static ConcurrentJSNode of() {
        return of(0);
    }

    private static final AtomicLongFieldUpdater<ConcurrentJSNode> valUpdater = AtomicLongFieldUpdater.newUpdater(ConcurrentJSNode.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentJSNode, ConcurrentJSNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentJSNode.class, ConcurrentJSNode.class, "next");

    public final boolean casVal(long expect, long update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public final boolean casNext(ConcurrentJSNode expect, ConcurrentJSNode update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentJSNode next() {
        return next;
    }

    @Override
    public final void next(ConcurrentJSNode node) {
        next = node;
    }

    @Override
    public final ConcurrentJSNode addNext(ConcurrentJSNode node) {
        ConcurrentJSNode next;
        do {
            next = this.next;
            // node.next tracks the latest read of this.next, so the node is linked to whatever
            // successor the successful CAS displaced.
            node.next = next;
        } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
        return node;
    }

    @Override
    public final ConcurrentJSNode addPrev(ConcurrentJSNode node) {
        // Example: this holds 10 with successor X. addPrev(of(20)) leaves this holding 20, then a
        // node holding 10, then X, and returns this.
        ConcurrentJSNode cjsNode = addNext(node);
        long val;
        do {
            // The value swap retries until this.val was not changed between the read and the CAS.
            val = this.val;
        } while (!casVal(val, cjsNode.val));
        cjsNode.val = val;
        return this;
    }

    @Override
    public final void poll() {
        ConcurrentJSNode next = this.next;
        // With no successor there is nothing to pull forward, so val is reset to 0 and the node
        // stays.
        if (next == null) val = 0;
        else {
            // The successor's value is copied only after the CAS unlinked it. A lost race changes
            // neither field.
            if (casNext(next, next.next)) {
                val = next.val;
            }
        }
    }

    public final ConcurrentJSNode addNext(long e) {
        return addNext(of(e));
    }

    public final ConcurrentJSNode addNext(long... es) {
        ConcurrentJSNode next = this;
        for (long e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentJSNode addPrev(long e) {
        return addPrev(of(e));
    }

    public final ConcurrentJSNode addPrev(long... es) {
        // Each value goes in front of the last, so on a node holding 5, addPrev(1, 2) reads 2,1,5
        // from this node.
        for (long e : es) addPrev(e);
        return this;
    }
}
