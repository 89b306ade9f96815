/*
 * Maps keys to primitive int values in a left-leaning red-black tree without locking, each node
 * holding its int unboxed. put and delete work through recursive helpers that return the new
 * subtree root, which is stored back into root before the root is made black. get returns a boxed
 * Integer, with null for an absent key, so a stored 0 and a missing key can be told apart.
 */
package shz.core.st.bst.lxx;

public class LIRedBlackBST<K extends Comparable<? super K>> extends LXXRedBlackBST<K, LIRedBlackBST.Node<K>> {
    private static final long serialVersionUID = -4418281003385204284L;

    protected static final class Node<K extends Comparable<? super K>> extends LXXRedBlackBST.Node<K, Node<K>> {
        private static final long serialVersionUID = -6620356035886096395L;
        public int val;

        public Node(K key, int val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(K key, int val) {
            this(key, val, true);
        }
    }

    public LIRedBlackBST(K key, int val) {super(new Node<>(key, val, false));}

    public final void put(K key, int val) {
        root = put(root, key, val);
        root.red = false;
    }

    /**
     * Applies the three ordered color checks after recursing: left rotation for a red right child
     * next to a non-red left, right rotation for two reds in a row down the left, and a color flip
     * when both children are red. size is recomputed last from the children.
     */
    protected final Node<K> put(Node<K> h, K key, int val) {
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

    public final Integer get(K key) {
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
     * Leaves the tree unchanged for an absent key; otherwise turns the root red when neither child
     * is red before the recursive removal.
     */
    public final void delete(K key) {
        if (root == null || get(root, key) == null) return;
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delete(root, key);
        // A null root means the tree has become empty.
        if (root == null) return;
        if (!isEmpty()) root.red = false;
    }

    /**
     * Called only when the key is known to be present. If the matching node has a right subtree,
     * the minimum of that subtree supplies the new key and value for the node, and deleteMin then
     * drops that minimum node, leaving the matched node in place.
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
