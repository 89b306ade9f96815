/*
 * A plain singly linked node holding a mutable int. Without a back link, front insertion and
 * removal work by moving values between this node and its successor instead of relinking the
 * predecessor.
 */
package shz.core.node;

public class ISNode implements SNode<ISNode> {
    private static final long serialVersionUID = 6070178940920776580L;

    public int val;

    protected ISNode next;

    protected ISNode(int val) {
        this.val = val;
    }

    public static ISNode of(int e) {
        return new ISNode(e);
    }

    public static ISNode of() {
        return of(0);
    }

    @Override
    public final ISNode next() {
        return next;
    }

    @Override
    public final void next(ISNode node) {
        next = node;
    }

    @Override
    public final ISNode addPrev(ISNode node) {
        // Example: this holds 5 and links to X. addPrev(of(9)) gives this 9, the inserted node 5,
        // then X, and returns this.
        addNext(node);
        int val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        // Removal copies the successor's value into this node and skips the successor. A tail node
        // only has its value reset to 0.
        if (this.next != null) {
            this.val = this.next.val;
            this.next = this.next.next;
        } else this.val = 0;
    }

    public final ISNode addNext(int e) {
        return addNext(of(e));
    }

    public final ISNode addNext(int... es) {
        ISNode next = this;
        for (int e : es) next = next.addNext(e);
        return next;
    }

    public final ISNode addPrev(int e) {
        return addPrev(of(e));
    }

    public final ISNode addPrev(int... es) {
        // On a node holding 5, addPrev(1, 2, 3) reads 3,2,1,5 from this node.
        for (int e : es) addPrev(e);
        return this;
    }
}
