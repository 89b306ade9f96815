/*
 * Singly linked node holding a double, where adding or removing at the front moves values between
 * nodes instead of relinking, so the object callers hold stays the head.
 */
package shz.core.node;

public class DSNode implements SNode<DSNode> {
    private static final long serialVersionUID = 7710260931842273159L;

    public double val;

    protected DSNode next;

    protected DSNode(double val) {
        this.val = val;
    }

    public static DSNode of(double e) {
        return new DSNode(e);
    }

    public static DSNode of() {
        return of(0);
    }

    @Override
    public final DSNode next() {
        return next;
    }

    @Override
    public final void next(DSNode node) {
        next = node;
    }

    @Override
    public final DSNode addPrev(DSNode node) {
        // Links the node after this one, then swaps values, so this object now carries the new
        // value in front.
        addNext(node);
        double val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        // Copies the next value in and skips that node, e.g. 1->2->3 becomes 2->3; a lone node
        // stays and only has its value reset to 0.
        if (this.next != null) {
            this.val = this.next.val;
            this.next = this.next.next;
        } else this.val = 0;
    }

    public final DSNode addNext(double e) {
        return addNext(of(e));
    }

    public final DSNode addNext(double... es) {
        DSNode next = this;
        for (double e : es) next = next.addNext(e);
        return next;
    }

    public final DSNode addPrev(double e) {
        return addPrev(of(e));
    }

    public final DSNode addPrev(double... es) {
        for (double e : es) addPrev(e);
        return this;
    }
}
