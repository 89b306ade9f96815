/*
 * Singly linked node holding a long; front operations move values between nodes instead of
 * replacing the head object.
 */
package shz.core.node;

public class JSNode implements SNode<JSNode> {
    private static final long serialVersionUID = -2481736069425013517L;

    public long val;

    protected JSNode next;

    protected JSNode(long val) {
        this.val = val;
    }

    public static JSNode of(long e) {
        return new JSNode(e);
    }

    public static JSNode of() {
        return of(0);
    }

    @Override
    public final JSNode next() {
        return next;
    }

    @Override
    public final void next(JSNode node) {
        next = node;
    }

    @Override
    public final JSNode addPrev(JSNode node) {
        // After addNext places the node behind this one, the swap moves the new value here and the
        // old one back.
        addNext(node);
        long val = this.val;
        this.val = node.val;
        node.val = val;
        return this;
    }

    @Override
    public final void poll() {
        if (this.next != null) {
            this.val = this.next.val;
            this.next = this.next.next;
        } else this.val = 0;
    }

    public final JSNode addNext(long e) {
        return addNext(of(e));
    }

    public final JSNode addNext(long... es) {
        JSNode next = this;
        // Each call continues from the node returned by the previous one, so the values keep their
        // order.
        for (long e : es) next = next.addNext(e);
        return next;
    }

    public final JSNode addPrev(long e) {
        return addPrev(of(e));
    }

    public final JSNode addPrev(long... es) {
        // Each value is put in front in turn, so values 1, 2, 3 end up as 3, 2, 1.
        for (long e : es) addPrev(e);
        return this;
    }
}
