/*
 * Maps keys to primitive float values in an unsynchronized left-leaning red-black tree, keeping
 * the value unboxed in each node. Inserts and deletes descend recursively and rebalance on the way
 * back up, and the public wrappers store the returned subtree root back into root. get returns a
 * boxed Float, or null when the key is absent, so a stored 0.0f differs from a missing key.
 */
package shz.core.st.bst.lxx;

public class LFRedBlackBST<K extends Comparable<? super K>> extends LXXRedBlackBST<K, LFRedBlackBST.Node<K>> {
    private static final long serialVersionUID = 3638998566789218327L;

    protected static final class Node<K extends Comparable<? super K>> extends LXXRedBlackBST.Node<K, Node<K>> {
        private static final long serialVersionUID = 6544588312746089344L;
        public float val;

        public Node(K key, float val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(K key, float val) {
            this(key, val, true);
        }
    }

    public LFRedBlackBST(K key, float val) {super(new Node<>(key, val, false));}

    public final void put(K key, float val) {
        root = put(root, key, val);
        root.red = false;
    }

    /**
     * After the recursive insert, applies in order a left rotation for a red right child beside a
     * non-red left, a right rotation for two left reds in a row, and a color flip when both
     * children are red; then recomputes size from the children.
     */
    protected final Node<K> put(Node<K> h, K key, float val) {
        if (h == null) return new Node<>(key, val);
        final int cmp = key.compareTo(h.key);
        if (cmp < 0) h.left = put(h.left, key, val);
        else if (cmp > 0) h.right = put(h.right, key, val);
        else h.val = val;
        if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    public final Float get(K key) {
        final Node<K> h = get(root, key);
        return h == null ? null : h.val;
    }

    protected final Node<K> get(Node<K> h, K key) {
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) break;
            h = cmp < 0 ? h.left : h.right;
        }
        return h;
    }

    /**
     * Does nothing for an absent key; otherwise makes the root red when both children are non-red
     * before starting the recursive removal.
     */
    public final void delete(K key) {
        if (root == null || get(root, key) == null) return;
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delete(root, key);
        // A null root means the deleted key was the only one left.
        if (root == null) return;
        if (!isEmpty()) root.red = false;
    }

    /**
     * Relies on the key being present, as delete(K) ensures. A matching node with a right subtree
     * takes over the key and value of that subtree's minimum, and deleteMin then removes the
     * minimum node, so the matched node itself is never unlinked.
     */
    protected final Node<K> delete(Node<K> h, K key) {
        final int cmp = key.compareTo(h.key);
        if (cmp < 0) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) h = rotateRight(h);
            if (key.compareTo(h.key) == 0 && h.right == null) return null;
            if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
            if (key.compareTo(h.key) == 0) {
                final Node<K> min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete(h.right, key);
        }
        return balance(h);
    }
}
