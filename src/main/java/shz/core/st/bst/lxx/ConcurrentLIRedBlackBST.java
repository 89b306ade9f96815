/*
 * Holds int values under comparable keys in a left-leaning red-black tree that inherits its shared
 * root and its color, size and rotation helpers from ConcurrentLXXRedBlackBST. Each public
 * operation hands a lambda to acceptWrite, applyWrite or applyRead, and that lambda calls the
 * protected recursive put, get or delete and, for writes, keeps the root black.
 */
package shz.core.st.bst.lxx;

import java.util.function.ToIntFunction;

public class ConcurrentLIRedBlackBST<K extends Comparable<? super K>> extends ConcurrentLXXRedBlackBST<K, ConcurrentLIRedBlackBST.Node<K>> {
	private static final long serialVersionUID = 2059971051021120591L;

    protected static final class Node<K extends Comparable<? super K>> extends ConcurrentLXXRedBlackBST.Node<K, ConcurrentLIRedBlackBST.Node<K>> {
        private static final long serialVersionUID = 9025584579447099248L;

        public int val;

        public Node(K key, int val, boolean red) {
            super(key, red);
            this.val = val;
        }

        /**
         * Inserted nodes are red by default; the public constructor passes false so the first root
         * is black.
         */
        public Node(K key, int val) {
            this(key, val, true);
        }
    }

    public ConcurrentLIRedBlackBST(K key, int val) {
        super(new Node<>(key, val, false));
    }

    public final void put(K key, int val) {
        acceptWrite(() -> {
            root = put(root, key, val);
            root.red = false;
        });
    }

    protected final Node<K> put(Node<K> h, K key, int val) {
        if (h == null) {
            return new Node<>(key, val);
        }
        int cmp = key.compareTo(h.key);
        if (cmp < 0) {
            h.left = put(h.left, key, val);
        } else if (cmp > 0) {
            h.right = put(h.right, key, val);
        } else {
            h.val = val;
        }

        if (isRed(h.right) && !isRed(h.left)) {
            h = rotateLeft(h);
        }
        if (isRed(h.left) && isRed(h.left.left)) {
            h = rotateRight(h);
        }
        // Run last, after both rotations: when both children are red, flipColors is applied at h.
        if (isRed(h.left) && isRed(h.right)) {
            flipColors(h);
        }
        // Counts h plus both subtrees, recomputed because a rotation may have moved nodes.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    public final Integer get(K key) {
        return applyRead(() -> {
            Node<K> h = get(root, key);
            // Returns null for a missing key, which keeps it apart from a stored 0.
            return h == null ? null : h.val;
        });
    }

    protected final Node<K> get(Node<K> h, K key) {
        for (int cmp; h != null; h = cmp < 0 ? h.left : h.right) {
            cmp = key.compareTo(h.key);
            if (cmp == 0) {
                break;
            }
        }
        return h;
    }

    public final void delete(K key) {
        acceptWrite(() -> {
            if (root == null) {
                return;
            }
            // the recursive delete assumes the key is present
            if (get(root, key) == null) {
                return;
            }
            // With both root children black the root is reddened before the descent; afterwards it
            // is set black again if the tree is not empty.
            if (!isRed(root.left) && !isRed(root.right)) {
                root.red = true;
            }

            root = delete(root, key);
            if (root == null) {
                return;
            }
            if (!isEmpty()) {
                root.red = false;
            }
        });
    }

    protected final Node<K> delete(Node<K> h, K key) {
        int cmp;
        if ((cmp = key.compareTo(h.key)) < 0) {
            if (!isRed(h.left) && !isRed(h.left.left)) {
                h = moveRedLeft(h);
            }
            h.left = delete(h.left, key);
        } else {
            // A red left link is rotated right first, so the right side has a red link to borrow
            // when the search continues there.
            if (isRed(h.left)) {
                h = rotateRight(h);
            }
            if (key.compareTo(h.key) == 0 && h.right == null) {
                return null;
            }
            if (!isRed(h.right) && !isRed(h.right.left)) {
                h = moveRedRight(h);
            }
            // When h matches and has a right subtree, its key and value are replaced by those of
            // the smallest key on the right, which deleteMin then removes, keeping key order
            // intact.
            if (key.compareTo(h.key) == 0) {
                Node<K> min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
				h.right = deleteMin(h.right);
            } else {
                h.right = delete(h.right, key);
            }
        }
        return balance(h);
    }

    public final int computeIfAbsent(K key, ToIntFunction<K> func) {
        Integer oldVal = get(key);
        if (oldVal != null) {
            return oldVal;
        }
        return applyWrite(() -> {
            // The lookup is repeated here because the earlier get ran as a separate read; func is
            // called at most once and only for a missing key.
            Node<K> h = get(root, key);
            if (h != null) {
                return h.val;
            }
            int val = func.applyAsInt(key);
            root = put(root, key, val);
            root.red = false;
            return val;
        });
    }

}
