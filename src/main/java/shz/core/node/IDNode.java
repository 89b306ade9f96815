/*
 * A plain doubly linked node holding a mutable int. Splicing and unlinking come from the
 * interface's default methods through its four accessors. The int overloads wrap values in fresh
 * nodes first.
 */
package shz.core.node;

public class IDNode implements DNode<IDNode> {
    private static final long serialVersionUID = 4737624808077729153L;

    public int val;

    protected IDNode next, prev;

    protected IDNode(int e) {
        val = e;
    }

    public static IDNode of(int e) {
        return new IDNode(e);
    }

    public static IDNode of() {
        return of(0);
    }

    @Override
    public final IDNode next() {
        return next;
    }

    @Override
    public final void next(IDNode node) {
        next = node;
    }

    @Override
    public final IDNode prev() {
        return prev;
    }

    @Override
    public final void prev(IDNode node) {
        prev = node;
    }

    public final IDNode addNext(int e) {
        return addNext(of(e));
    }

    public final IDNode addNext(int... es) {
        IDNode next = this;
        // addNext(1, 2) on A yields A,1,2 followed by A's old successor, and returns the node
        // holding 2.
        for (int e : es) next = next.addNext(e);
        return next;
    }

    public final IDNode addPrev(int e) {
        return addPrev(of(e));
    }

    public final IDNode addPrev(int... es) {
        IDNode prev = this;
        // addPrev(1, 2) on A yields 2,1,A and returns the node holding 2.
        for (int e : es) prev = prev.addPrev(e);
        return prev;
    }

}
