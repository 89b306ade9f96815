/*
 * Maps keys to primitive double values in a left-leaning red-black tree with no locking, storing
 * the value unboxed in each node. put and delete rebuild the search path through recursive helpers
 * and store the returned subtree root back into root. get boxes the result into a Double and
 * returns null for a missing key, so 0.0 and absent stay distinct.
 */
package shz.core.st.bst.lxx;

public class LDRedBlackBST<K extends Comparable<? super K>> extends LXXRedBlackBST<K, LDRedBlackBST.Node<K>> {
    private static final long serialVersionUID = -4275008047899416191L;

    protected static final class Node<K extends Comparable<? super K>> extends LXXRedBlackBST.Node<K, Node<K>> {
        private static final long serialVersionUID = 1399700133120630897L;
        public double val;

        public Node(K key, double val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(K key, double val) {
            this(key, val, true);
        }
    }

    public LDRedBlackBST(K key, double val) {super(new Node<>(key, val, false));}

    public final void put(K key, double val) {
        root = put(root, key, val);
        root.red = false;
    }

    /**
     * Runs the same three color checks after the recursive insert as the other keyed trees, in
     * this order: rotate left for a lone red right child, rotate right for two left reds in a row,
     * then flip colors when both children are red. The size is recomputed last.
     */
    protected final Node<K> put(Node<K> h, K key, double val) {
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

    public final Double get(K key) {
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
     * Returns early for a missing key, then turns the root red when neither child is red so the
     * recursive removal starts from a red node.
     */
    public final void delete(K key) {
        if (root == null || get(root, key) == null) return;
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delete(root, key);
        // root becomes null once the last key is removed, and the tree is then empty.
        if (root == null) return;
        if (!isEmpty()) root.red = false;
    }

    /**
     * Requires the key to be present, which delete(K) checks. When the matching node has a right
     * subtree, it takes the key and value of that subtree's minimum and then removes the minimum
     * node with deleteMin, keeping the matched node in place.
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
