/*
 * Keeps int keys paired with primitive short values in a left-leaning red-black tree layered on
 * the int-key base. Writes pass through acceptWrite and reads through applyRead. After the
 * recursive insert or delete replaces root, the root is made black. delete returns early for an
 * absent key, because its recursive step needs the key to exist. computeIfAbsent avoids the write
 * path when a plain read already finds the key, then checks again inside it before calling the
 * supplier.
 */
package shz.core.st.bst.ixx;

import shz.core.function.IntToShortFunction;

public class ConcurrentISRedBlackBST extends ConcurrentIXXRedBlackBST<ConcurrentISRedBlackBST.Node> {
    private static final long serialVersionUID = -6977702451534792398L;

    /**
     * Holds a primitive short; ordering fields come from the int-keyed base node.
     */
    protected static final class Node
            extends ConcurrentIXXRedBlackBST.Node<Node> {
        private static final long serialVersionUID = -9044737508167954454L;

        public short val;

        public Node(int key, short val, boolean red) {
            super(key, red);
            this.val = val;
        }

        /**
         * Nodes made by put begin red, so inserting never alters black height before rebalancing.
         */
        public Node(int key, short val) {
            this(key, val, true);
        }
    }

    /**
     * The initial root is black and already stores one entry.
     */
    protected ConcurrentISRedBlackBST(int key, short val) {
        super(new ConcurrentISRedBlackBST.Node(key, val, false));
    }

    public static ConcurrentISRedBlackBST of(int key, short val) {
        return new ConcurrentISRedBlackBST(key, val);
    }

    /**
     * The seeded key maps to zero.
     */
    public static ConcurrentISRedBlackBST of(int key) {
        return of(key, (short) 0);
    }

    public final void put(int key, short val) {
        acceptWrite(() -> {
            root = put(root, key, val);
            // The insert may end with a red root after a color flip, so it is recolored black.
            root.red = false;
        });
    }

    /**
     * Walks down by key to either replace val on an equal key or hang a new red leaf. While
     * unwinding it rotates left when only the right link is red, rotates right on two left reds in
     * a row, and flips colors when both links are red. Each node's size becomes the sum of its
     * child sizes plus one.
     */
    protected final ConcurrentISRedBlackBST.Node put(ConcurrentISRedBlackBST.Node h, int key, short val) {
        if (h == null) {
            return new ConcurrentISRedBlackBST.Node(key, val);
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
     * The value is boxed, and null is returned only when no node has the key.
     */
    public final Short get(int key) {
        return applyRead(() -> {
            ConcurrentISRedBlackBST.Node h = get(root, key);
            return h == null ? null : h.val;
        });
    }

    /**
     * Iterative search without rebalancing, so write bodies can call it without changing the tree.
     */
    protected final ConcurrentISRedBlackBST.Node get(ConcurrentISRedBlackBST.Node h, int key) {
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
            // Coloring the root red when both children are black gives the descent a red link to
            // carry into the subtree it enters.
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
     * Each step down keeps a red link on the side it enters: moveRedLeft on the left, or a right
     * rotation of a red left link followed by moveRedRight on the right. The node to remove is
     * therefore never a lone black leaf, and balance repairs each level afterward.
     */
    protected final ConcurrentISRedBlackBST.Node delete(ConcurrentISRedBlackBST.Node h, int key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) {
                h = moveRedLeft(h);
            }
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) {
                h = rotateRight(h);
            }
            // A match without a right child is a leaf here because any red left child has already
            // been rotated right.
            if (key == h.key && h.right == null) {
                return null;
            }
            if (!isRed(h.right) && !isRed(h.right.left)) {
                h = moveRedRight(h);
            }
            // An inner match is overwritten with the key and value of the smallest node on its
            // right, which deleteMin then removes.
            if (key == h.key) {
                ConcurrentISRedBlackBST.Node min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else {
                h.right = delete(h.right, key);
            }
        }
        return balance(h);
    }

    public final short computeIfAbsent(int key, IntToShortFunction func) {
        Short oldVal = get(key);
        if (oldVal != null) {
            return oldVal;
        }
        return applyWrite(() -> {
            // Checked again inside the write body, since the key may have been added after the
            // read above.
            ConcurrentISRedBlackBST.Node h = get(root, key);
            if (h != null) {
                return h.val;
            }
            short val = func.applyAsShort(key);
            root = put(root, key, val);
            root.red = false;
            return val;
        });
    }
}
