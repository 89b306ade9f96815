/*
 * Doubly linked node holding one reference value. Its next and prev fields are exposed through the
 * DNode accessors, so the interface's default methods do the relinking. Factories make detached
 * nodes, and of() holds null.
 */
package shz.core.node;

/**
 * 双向链表节点(引用类型), 使用 DNode 默认的链接方式, 非线程安全
 */
public class LDNode<E> implements DNode<LDNode<E>> {
    private static final long serialVersionUID = 5096113378249518647L;

    public E val;

    protected LDNode<E> next, prev;

    protected LDNode(E e) {
        val = e;
    }

    public static <E> LDNode<E> of(E e) {
        return new LDNode<>(e);
    }

    public static <E> LDNode<E> of() {
        return of(null);
    }

    @Override
    public final LDNode<E> next() {
        return next;
    }

    @Override
    public final void next(LDNode<E> node) {
        next = node;
    }

    @Override
    public final LDNode<E> prev() {
        return prev;
    }

    @Override
    public final void prev(LDNode<E> node) {
        prev = node;
    }

    public final LDNode<E> addNext(E e) {
        return addNext(of(e));
    }

    /**
     * 依次追加, 返回最后加入的节点
     */
    @SafeVarargs
    public final LDNode<E> addNext(E... es) {
        // Each insert is made on the node the previous insert returned, starting from this, and an
        // empty array returns this.
        LDNode<E> next = this;
        for (E e : es) next = next.addNext(e);
        return next;
    }

    public final LDNode<E> addPrev(E e) {
        return addPrev(of(e));
    }

    /**
     * 每个值加在前一个之前, 返回最后加入的节点
     */
    @SafeVarargs
    public final LDNode<E> addPrev(E... es) {
        // Same chaining as addNext, but each value is inserted relative to the node returned for
        // the value before it.
        LDNode<E> prev = this;
        for (E e : es) prev = prev.addPrev(e);
        return prev;
    }

}
