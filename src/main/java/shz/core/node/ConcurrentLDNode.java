/*
 * A doubly linked list node whose value and links are volatile and can be swapped by
 * compare-and-set through static field updaters. Insertions on either side take one lock shared by
 * every node and retry their CAS until it wins, then patch the neighbour's back link. poll unlinks
 * a node by CAS on its neighbours without that lock. The value and varargs overloads wrap values
 * in new nodes and chain them outward from this node.
 */
package shz.core.node;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * 双向链表节点(引用类型), 值与链接通过 CAS 修改
 */
public class ConcurrentLDNode<E> implements DNode<ConcurrentLDNode<E>> {
    private static final long serialVersionUID = -1496802357281147328L;

    public volatile E val;

    protected volatile ConcurrentLDNode<E> next, prev;

    protected ConcurrentLDNode(E val) {
        this.val = val;
    }

    public static <E> ConcurrentLDNode<E> of(E e) {
        return new ConcurrentLDNode<>(e);
    }

    public static <E> ConcurrentLDNode<E> of() {
        return of(null);
    }

    /**
     * Field updaters need the target fields to be volatile and declared here, as val, next and
     * prev are; one static updater serves every node.
     */
    private static final AtomicReferenceFieldUpdater<ConcurrentLDNode, Object> valUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentLDNode.class, Object.class, "val");
    private static final AtomicReferenceFieldUpdater<ConcurrentLDNode, ConcurrentLDNode> nextUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentLDNode.class, ConcurrentLDNode.class, "next");
    private static final AtomicReferenceFieldUpdater<ConcurrentLDNode, ConcurrentLDNode> prevUpdater = AtomicReferenceFieldUpdater.newUpdater(ConcurrentLDNode.class, ConcurrentLDNode.class, "prev");
    /**
     * Static, so every node of every list shares this lock and all insertions run one at a time.
     * The CAS loops still guard against poll and the plain setters, which do not take it.
     */
    private static final Object LINK_LOCK = new Object();

    /**
     * expect 按引用比较(非 equals)
     */
    public final boolean casVal(E expect, E update) {
        return valUpdater.compareAndSet(this, expect, update);
    }

    public final boolean casNext(ConcurrentLDNode<E> expect, ConcurrentLDNode<E> update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }

    public final boolean casPrev(ConcurrentLDNode<E> expect, ConcurrentLDNode<E> update) {
        return prevUpdater.compareAndSet(this, expect, update);
    }

    @Override
    public final ConcurrentLDNode<E> next() {
        return next;
    }

    @Override
    public final void next(ConcurrentLDNode<E> node) {
        next = node;
    }

    @Override
    public final ConcurrentLDNode<E> prev() {
        return prev;
    }

    @Override
    public final void prev(ConcurrentLDNode<E> node) {
        prev = node;
    }

    @Override
    public final ConcurrentLDNode<E> addNext(ConcurrentLDNode<E> node) {
        ConcurrentLDNode<E> next;
        synchronized (LINK_LOCK) {
            // node 不可已在链表中; 每次重试都重写 node 的链接
            do {
                next = this.next;
                node.prev = this;
                node.next = next;
            } while (!casNext(next, node));//若发生竞争则重新定位最后链接结束点
            // The old successor's back link is set only after the forward CAS wins; in between, a
            // reader going backwards still sees this node.
            if (next != null) next.prev = node;
        }
        return node;
    }

    @Override
    public final ConcurrentLDNode<E> addPrev(ConcurrentLDNode<E> node) {
        ConcurrentLDNode<E> prev;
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

    /**
     * 将前后节点相连, 本节点自身的链接保持不变; 竞争失败时不做修改
     */
    @Override
    public final void poll() {
        // One snapshot of both links is used. When prev exists, next.prev is fixed only if the CAS
        // on prev.next succeeds. For a head node, only next.prev is cleared, and only if it still
        // points here.
        ConcurrentLDNode<E> prev = this.prev, next = this.next;
        if (prev != null) {
            if (prev.casNext(this, next) && next != null) {
                next.prev = prev;
            }
        } else if (next != null) {
            next.casPrev(this, null);
        }
    }

    /**
     * Wraps the value in a new node and inserts it right after this node.
     */
    public final ConcurrentLDNode<E> addNext(E e) {
        return addNext(of(e));
    }

    @SafeVarargs
    public final ConcurrentLDNode<E> addNext(E... es) {
        // Each value goes after the node added before it, so addNext(a, b, c) gives this, a, b, c
        // and returns c; with no values it returns this.
        ConcurrentLDNode<E> next = this;
        for (E e : es) next = next.addNext(e);
        return next;
    }

    public final ConcurrentLDNode<E> addPrev(E e) {
        return addPrev(of(e));
    }

    @SafeVarargs
    public final ConcurrentLDNode<E> addPrev(E... es) {
        // Each value goes before the node added before it, so addPrev(a, b, c) gives c, b, a, this
        // and returns c; with no values it returns this.
        ConcurrentLDNode<E> prev = this;
        for (E e : es) prev = prev.addPrev(e);
        return prev;
    }
}
