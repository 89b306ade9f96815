/*
 * Singly linked node holding one reference value. With no back link, addPrev and poll change the
 * list by moving values between this node and its successor rather than relinking a predecessor. A
 * reference to this node therefore keeps pointing at the same position.
 */
package shz.core.node;

/**
 * 单向链表节点(引用类型)
 */
public class LSNode<E> implements SNode<LSNode<E>> {
    private static final long serialVersionUID = -3512095687208934461L;

    public E val;

    protected LSNode<E> next;

    protected LSNode(E val) {
        this.val = val;
    }

    public static <E> LSNode<E> of(E e) {
        return new LSNode<>(e);
    }

    public static <E> LSNode<E> of() {
        return of(null);
    }

    @Override
    public final LSNode<E> next() {
        return next;
    }

    @Override
    public final void next(LSNode<E> node) {
        next = node;
    }

    /**
     * 接到本节点之后再交换两者的值, 本节点仍为头部, 返回 this
     */
    @Override
    public final LSNode<E> addPrev(LSNode<E> node) {
        addNext(node);
        E val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    /**
     * 复制后继节点的值并跳过后继, 无后继时值置为 null
     */
    @Override
    public final void poll() {
        // Afterwards the successor object is no longer reachable from this node, which now carries
        // the successor's value and link.
        if (this.next != null) {
            this.val = this.next.val;
            this.next = this.next.next;
        } else this.val = null;
    }

    public final LSNode<E> addNext(E e) {
        return addNext(of(e));
    }

    @SafeVarargs
    public final LSNode<E> addNext(E... es) {
        LSNode<E> next = this;
        for (E e : es) next = next.addNext(e);
        return next;
    }

    public final LSNode<E> addPrev(E e) {
        return addPrev(of(e));
    }

    /**
     * 返回 this, 其值为最后一个传入的值
     */
    @SafeVarargs
    public final LSNode<E> addPrev(E... es) {
        // An empty array leaves this node and its value unchanged.
        for (E e : es) addPrev(e);
        return this;
    }
}
