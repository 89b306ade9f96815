/*
 * Maps int keys to primitive boolean values in a left-leaning red-black tree, with ordered count,
 * floor, ceiling and key-listing queries coming from IXXRedBlackBST. put inserts recursively and
 * restores the colour rules as the calls return, get walks down iteratively, and delete looks the
 * key up before a recursive top-down removal. The root is black after each put and after each
 * delete that leaves nodes in the tree.
 */
package shz.core.st.bst.ixx;

/**
 * <tt>int</tt> 到 <tt>boolean</tt> 的 <a href="http://en.wikipedia.org/wiki/Red-black_tree">红黑树</a> 映射实现。
 *
 * @see IJRedBlackBST
 */
public class IZRedBlackBST extends IXXRedBlackBST<IZRedBlackBST.Node> {

    private static final long serialVersionUID = -1562809457675077393L;

    protected static final class Node extends IXXRedBlackBST.Node<IZRedBlackBST.Node> {

        private static final long serialVersionUID = -5001633932883191756L;

        public boolean val;

        public Node(int key, boolean val, boolean red) {
            super(key, red);
            this.val = val;
        }

        public Node(int key, boolean val) {
            // Nodes added by put start red; only the root made in the constructor begins black.
            this(key, val, true);
        }

    }

    protected IZRedBlackBST(int key, boolean val) {
        super(new Node(key, val, false));
    }

    public static IZRedBlackBST of(int key, boolean val) {
        return new IZRedBlackBST(key, val);
    }

    public static IZRedBlackBST of(int key) {
        // A key added through this factory is stored with the value false.
        return of(key, false);
    }

    public final void put(int key, boolean val) {
        root = put(root, key, val);
        // A colour flip can make the root red, so it is set black after every insertion.
        root.red = false;
    }

    protected final Node put(Node h, int key, boolean val) {
        if (h == null) return new Node(key, val);
        if (key < h.key) h.left = put(h.left, key, val);
        else if (key > h.key) h.right = put(h.right, key, val);
        else h.val = val;
        // The repairs go in order: rotate a lone right red to the left, rotate two consecutive
        // left reds to the right, then flip colours when both children are red.
        if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        // Size is set last because the rotations may have made another node the subtree root.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    public final Boolean get(int key) {
        Node h = get(root, key);
        // Null signals an absent key; a found boolean is boxed, so callers must check for null
        // before unboxing.
        return h == null ? null : h.val;
    }

    protected final Node get(Node h, int key) {
        while (h != null) {
            if (key == h.key) break;
            else h = key < h.key ? h.left : h.right;
        }
        return h;
    }

    public final void delete(int key) {
        if (root == null) return;
        // the recursive delete assumes the key is present
        if (get(root, key) == null) return;
        // A root whose children are both black is reddened so the top-down pass has a red link to
        // move down; it is blackened again unless the tree became empty.
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delete(root, key);
        if (root == null) return;
        if (!isEmpty()) root.red = false;
    }

    protected final Node delete(Node h, int key) {
        if (key < h.key) {
            // Before descending left past two black links, moveRedLeft puts a red on the left path
            // so the node removed at the bottom is never a lone black leaf.
            if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
            h.left = delete(h.left, key);
        } else {
            // A red left link is rotated right so the right path carries a red; a match without a
            // right child is then a leaf, removed by returning null.
            if (isRed(h.left)) h = rotateRight(h);
            if (key == h.key && h.right == null) return null;
            if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
            if (key == h.key) {
                // A match with a right subtree is overwritten with its successor's key and value,
                // and deleteMin removes that successor.
                Node min = min(h.right);
                h.val = get(h.right, min.key).val;
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete(h.right, key);
        }
        return balance(h);
    }

}
