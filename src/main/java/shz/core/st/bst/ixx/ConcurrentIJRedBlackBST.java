/*
 * Stores int keys with primitive long values in a left-leaning red-black tree, using the
 * rotations, color and size helpers of the base classes. Each public mutator passes its body to
 * acceptWrite, get passes its body to applyRead, and the root is recolored black after every
 * insert. delete first checks that the key is present, then pushes red links downward while it
 * descends. computeIfAbsent tries a plain read first and enters the write path only on a miss.
 */
package shz.core.st.bst.ixx;

import java.util.function.IntToLongFunction;

public class ConcurrentIJRedBlackBST extends ConcurrentIXXRedBlackBST<ConcurrentIJRedBlackBST.Node> {
    private static final long serialVersionUID = 3887897555450198970L;

    protected static final class Node
            extends ConcurrentIXXRedBlackBST.Node<Node> {
        private static final long serialVersionUID = 7063330271130076778L;
        public long val;

        public Node(int key, long val, boolean red) {
            super(key, red);
            this.val = val;
        }

        /**
         * A new node starts red, so an insert never changes the black height; put repairs any red
         * violations as the recursion unwinds.
         */
        public Node(int key, long val) {
            this(key, val, true);
        }
    }

    /**
     * The root handed to the base class is black, so a new tree already holds one entry.
     */
    protected ConcurrentIJRedBlackBST(int key, long val) {
        super(new Node(key, val, false));
    }

    public static ConcurrentIJRedBlackBST of(int key, long val) {
        return new ConcurrentIJRedBlackBST(key, val);
    }

    public static ConcurrentIJRedBlackBST of(int key) {
        return of(key, 0L);
    }

    public final void put(int key, long val) {
        acceptWrite(() -> {
            root = put(root, key, val);
            // A color flip at the top can leave the root red, so it is forced back to black after
            // each insert.
            root.red = false;
        });
    }

    /**
     * Descends by key and either attaches a red leaf or overwrites the value on an equal key. On
     * the way back up it rotates a lone right red link to the left, rotates right when two left
     * reds are stacked, and flips colors when both children are red. Size is then recomputed as
     * left size plus right size plus one.
     */
    protected final Node put(Node h, int key, long val) {
        if (h == null) {
            return new Node(key, val);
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
     * Returns null only for an absent key, since a stored long is never null.
     */
    public final Long get(int key) {
        return applyRead(() -> {
            Node h = get(root, key);
            return h == null ? null : h.val;
        });
    }

    protected final Node get(Node h, int key) {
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
            // When both root children are black, the root is made red so the top-down delete has a
            // red link to push into the side it enters.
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
     * Before stepping left it ensures the left child or its left child is red, and before stepping
     * right it leans a red left link to the right and borrows red for the right side. This keeps
     * the node to be removed from being a lone black leaf. balance restores the shape at each
     * level on return.
     */
    protected final Node delete(Node h, int key) {
        if (key < h.key) {
            if (!isRed(h.left) && !isRed(h.left.left)) {
                h = moveRedLeft(h);
            }
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) {
                h = rotateRight(h);
            }
            if (key == h.key && h.right == null) {
                return null;
            }
            if (!isRed(h.right) && !isRed(h.right.left)) {
                h = moveRedRight(h);
            }
            // An inner match takes the key and value of its successor, the minimum of the right
            // subtree, and that minimum is then removed from the right side.
            if (key == h.key) {
                Node min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else {
                h.right = delete(h.right, key);
            }
        }
        return balance(h);
    }

    public final long computeIfAbsent(int key, IntToLongFunction func) {
        Long oldVal = get(key);
        if (oldVal != null) {
            return oldVal;
        }
        return applyWrite(() -> {
            // The key is checked again here because it may have been inserted after the earlier
            // read.
            Node h = get(root, key);
            if (h != null) {
                return h.val;
            }
            long val = func.applyAsLong(key);
            root = put(root, key, val);
            root.red = false;
            return val;
        });
    }
}
