/*
 * Stores key-value pairs of any value type in a left-leaning red-black tree, with each public
 * operation run inside the inherited acceptWrite, applyRead or applyWrite wrappers. Public put,
 * get, delete and computeIfAbsent each wrap a recursive or looping helper of the same name that
 * starts at root. put and delete rebuild the search path with color fix-ups and return the new
 * subtree root, which the wrapper stores back into root before making it black. A repeated key
 * overwrites the stored value instead of adding a second node.
 */
package shz.core.st.bst.lxx;

import java.util.function.Function;

/**
 * 线程安全的对象红黑树~
 * <ul>
 *     <li> 默认集合不可重复~</li>
 * </ul>
 */
public class ConcurrentLLRedBlackBST<K extends Comparable<? super K>, V> extends ConcurrentLXXRedBlackBST<K, ConcurrentLLRedBlackBST.Node<K, V>> {
    private static final long serialVersionUID = 5733460305738501169L;

    /**
     * Adds the value to the shared keyed node; the two-argument constructor makes the node red,
     * which is how put creates every newly inserted node.
     */
    protected static final class Node<K extends Comparable<? super K>, V> extends ConcurrentLXXRedBlackBST.Node<K, Node<K, V>> {
        private static final long serialVersionUID = 233128223890478649L;
        public V val;

        public Node(K key, V val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(K key, V val) {
            this(key, val, true);
        }
    }

    public ConcurrentLLRedBlackBST(K key, V val) {super(new Node<>(key, val, false));}

    public final void put(K key, V val) {
        acceptWrite(() -> {
            root = put(root, key, val);
            root.red = false;
        });
    }

    /**
     * Recurses down by key, then on the way back up applies three checks in order: a red right
     * child over a non-red left is rotated left, two reds in a row on the left are rotated right,
     * and red children on both sides get their colors flipped. The size is then recomputed from
     * the children so the rank queries stay correct.
     */
    protected final Node<K, V> put(Node<K, V> h, K key, V val) {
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

    public final V get(K key) {
        return applyRead(() -> {
            final Node<K, V> h = get(root, key);
            return h == null ? null : h.val;
        });
    }

    protected final Node<K, V> get(Node<K, V> h, K key) {
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) break;
            h = cmp < 0 ? h.left : h.right;
        }
        return h;
    }

    /**
     * The existence check runs first so the recursive delete below is only entered when the key is
     * in the tree.
     */
    public final void delete(K key) {
        acceptWrite(() -> {
            if (root == null || get(root, key) == null) return;
            if (!isRed(root.left) && !isRed(root.right)) root.red = true;
            root = delete(root, key);
            if (root == null) return;
            if (!isEmpty()) root.red = false;
        });
    }

    /**
     * Called only after delete(K) has found the key, so the descent meets the key before reaching
     * a null child. When the matching node has a right subtree, the minimum key and value of that
     * subtree are copied into h and that minimum node is removed, so h stays in place with new
     * contents.
     */
    protected final Node<K, V> delete(Node<K, V> h, K key) {
        final int cmp = key.compareTo(h.key);
        if (cmp < 0) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) h = rotateRight(h);
            if (key.compareTo(h.key) == 0 && h.right == null) return null;
            if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
            if (key.compareTo(h.key) == 0) {
                final Node<K, V> min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete(h.right, key);
        }
        return balance(h);
    }

    /**
     * Looks up the key once under the read wrapper and returns a non-null value without writing.
     * Otherwise it looks again inside the write wrapper, since another thread may have inserted
     * the key between the two steps, and only then calls func and inserts its result. A stored
     * null counts as absent for the first lookup but is returned by the second.
     */
    public final V computeIfAbsent(K key, Function<K, V> func) {
        final V oldVal = get(key);
        if (oldVal != null) return oldVal;
        return applyWrite(() -> {
            final Node<K, V> h = get(root, key);
            if (h != null) return h.val;
            else {
                final V val = func.apply(key);
                root = put(root, key, val);
                root.red = false;
                return val;
            }
        });
    }
}
