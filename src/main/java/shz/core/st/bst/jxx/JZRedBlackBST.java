package shz.core.st.bst.jxx;

/**
 * {@link JZRedBlackBST} 是用于存储 long-boolean 元素的平衡二叉查找树（2-3 树）
 * <p>
 * 实现了红黑二叉树
 */
public class JZRedBlackBST extends JXXRedBlackBST<JZRedBlackBST.Node> {
	private static final long serialVersionUID = 6364940866272364669L;

	protected static final class Node extends JXXRedBlackBST.Node<Node> {
		private static final long serialVersionUID = 7831551703442335262L;

		public boolean val;

		public Node(long key, boolean val, boolean red) {
			super(key, red);
			this.val = val;
		}

		public Node(long key, boolean val) {
			this(key, val, true);
		}
	}

	protected JZRedBlackBST(long key, boolean val) {
		super(new Node(key, val, false));
	}

	/**
	 * Maps long keys to boolean values in a red-black binary search tree that starts as a single
	 * black root. put and delete recurse and rewire links as they unwind, and get loops down the
	 * tree. Ordered operations on keys come from the long-key base class.
	 */
	public static JZRedBlackBST of(long key, boolean val) {
		return new JZRedBlackBST(key, val);
	}

	public static JZRedBlackBST of(long key) {
		// The single-key factory stores false as the value.
		return of(key, false);
	}

	public final void put(long key, boolean val) {
		root = put(root, key, val);
		// Resetting the root to black after each put covers a root left red by the recursive pass.
		root.red = false;
	}

	protected final Node put(Node h, long key, boolean val) {
		// Each new node is red. A key already present just gets its value overwritten.
		if (h == null) return new Node(key, val);
		if (key < h.key) h.left = put(h.left, key, val);
		else if (key > h.key) h.right = put(h.right, key, val);
		else h.val = val;
		if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if (isRed(h.left) && isRed(h.right)) flipColors(h);
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}

	public final Boolean get(long key) {
		Node h = get(root, key);
		// get returns a boxed Boolean, or null when the key is absent.
		return h == null ? null : h.val;
	}

	protected final Node get(Node h, long key) {
		while (h != null && key != h.key) h = key < h.key ? h.left : h.right;
		return h;
	}

	public final void delete(long key) {
		if (root == null) return;
		// 删除算法要求键存在
		if (get(root, key) == null) return;
		// The root becomes red only if both children are black. The existence check above must
		// come first because the recursive delete assumes the key is present.
		if (!isRed(root.left) && !isRed(root.right)) root.red = true;
		root = delete(root, key);
		if (root == null) return;
		if (!isEmpty()) root.red = false;
	}

	protected final Node delete(Node h, long key) {
		if (key < h.key) {
			// Going left requires a left child, which exists because the key is known to be in the
			// tree and is smaller than h's.
			if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
			h.left = delete(h.left, key);
		} else {
			if (isRed(h.left)) h = rotateRight(h);
			if (key == h.key && (h.right == null)) {
				return null;
			}
			if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
			if (key == h.key) {
				final Node min = min(h.right);
				// The successor, the smallest key on the right, donates its key and value to h
				// before deleteMin removes it from the right subtree.
				h.val = get(h.right, min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right, key);
		}
		return balance(h);
	}
}
