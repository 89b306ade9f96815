/*
 * Maps int keys to object values of type V in a left-leaning red-black tree built on the shared
 * int-key base. Public put and delete pass their bodies to acceptWrite, and get passes its body to
 * applyRead. The recursive insert and delete replace root, which is then recolored black. delete
 * confirms the key is present before it descends. computeIfAbsent reads first and only on a miss
 * runs the supplier inside applyWrite.
 */
package shz.core.st.bst.ixx;

import java.util.function.IntFunction;

public class ConcurrentILRedBlackBST<V> extends ConcurrentIXXRedBlackBST<ConcurrentILRedBlackBST.Node<V>> {
    private static final long serialVersionUID = -8917168045420710265L;

    /**
     * Adds a generic value to the int-keyed base node; the value may be null.
     */
    protected static final class Node<V>
            extends ConcurrentIXXRedBlackBST.Node<Node<V>> {
        private static final long serialVersionUID = 9105131921261615077L;

        public V val;

        public Node(int key, V val, boolean red) {
            super(key, red);
            this.val = val;
        }

        /**
         * Inserted nodes start red, leaving black height unchanged until put rebalances.
         */
        public Node(int key, V val) {
            this(key, val, true);
        }
    }

    /**
     * The seed root is created black, so the tree is never built empty.
     */
    protected ConcurrentILRedBlackBST(int key, V val) {
        super(new Node<>(key, val, false));
    }

    public static <V> ConcurrentILRedBlackBST<V> of(int key, V val) {
        return new ConcurrentILRedBlackBST<>(key, val);
    }

    /**
     * The seeded key maps to a null value.
     */
    public static <V> ConcurrentILRedBlackBST<V> of(int key) {
        return of(key, null);
    }

    public final void put(int key, V val) {
        acceptWrite(() -> {
            root = put(root, key, val);
            root.red = false;
        });
    }

    /**
     * Recursive insert: an equal key overwrites val; otherwise a red leaf is attached below. Each
     * returning level rotates a right-leaning red left, splits a double left red with a right
     * rotation, flips colors when both children are red, and refreshes size.
     */
    protected final Node<V> put(Node<V> h, int key, V val) {
        if (h == null) {
            return new Node<>(key, val);
        }
        if (key < h.key) {
            h.left = put(h.left, key, val);
        } else if (key > h.key) {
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
        if (isRed(h.left) && isRed(h.right)) {
            flipColors(h);
        }
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * A null result can mean either that the key is absent or that it is stored with a null value.
     */
    public final V get(int key) {
        return applyRead(() -> {
            Node<V> h = get(root, key);
            return h == null ? null : h.val;
        });
    }

    protected final Node<V> get(Node<V> h, int key) {
        while (h != null && key != h.key) {
            h = key < h.key ? h.left : h.right;
        }
        return h;
    }

    public final void delete(int key) {
        acceptWrite(() -> {
            if (root == null) {
                return;
            }
            // the recursive delete assumes the key is present
            if (get(root, key) == null) {
                return;
            }
            // If neither root child is red, the root is colored red so the descent has a red link
            // to move down.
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

    /**
     * Descends top-down and keeps the current node or one of its children red. It calls
     * moveRedLeft before going left and moveRedRight before going right, after first rotating a
     * red left link to the right. balance fixes each level as the recursion returns.
     */
    protected final Node<V> delete(Node<V> h, int key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) {
                h = moveRedLeft(h);
            }
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) {
                h = rotateRight(h);
            }
            // With any red left child rotated away, a match lacking a right child is a leaf and is
            // removed by returning null.
            if (key == h.key && h.right == null) {
                return null;
            }
            if (!isRed(h.right) && !isRed(h.right.left)) {
                h = moveRedRight(h);
            }
            // An inner match copies the key and value of the right subtree's minimum, then deletes
            // that minimum there.
            if (key == h.key) {
                Node<V> min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else {
                h.right = delete(h.right, key);
            }
        }
        return balance(h);
    }

    public final V computeIfAbsent(int key, IntFunction<V> func) {
        V oldVal = get(key);
        // A present key holding null does not return here. Inside the write body that node is
        // found, and its null is returned without calling func.
        if (oldVal != null) {
            return oldVal;
        }
        return applyWrite(() -> {
            Node<V> h = get(root, key);
            if (h != null) {
                return h.val;
            }
            V val = func.apply(key);
            root = put(root, key, val);
            root.red = false;
            return val;
        });
    }
}
