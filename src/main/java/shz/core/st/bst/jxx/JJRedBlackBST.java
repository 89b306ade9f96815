/*
 * Maps long keys to long values in a red-black binary search tree whose root starts black and
 * holds the first pair. put and delete recurse down and reassign each link on return, so rotations
 * can replace subtree roots. get walks down without recursion. Range counts, floor, ceil and key
 * listings come from the shared long-key base class.
 */
package shz.core.st.bst.jxx;

/**
 * {@link JJRedBlackBST} 是用于存储 long-long 元素的平衡二叉查找树（2-3 树）
 * <p>
 * 实现了红黑二叉树
 */
public class JJRedBlackBST extends JXXRedBlackBST<JJRedBlackBST.Node> {
	private static final long serialVersionUID = 3981409646783935538L;

	protected static final class Node extends JXXRedBlackBST.Node<Node> {
		private static final long serialVersionUID = -1350544776978539604L;

		public long val;

		public Node(long key, long val, boolean red) {
			super(key, red);
			this.val = val;
		}

		public Node(long key, long val) {
			this(key, val, true);
		}
	}

	protected JJRedBlackBST(long key, long val) {
		super(new Node(key, val, false));
	}

	public static JJRedBlackBST of(long key, long val) {
		return new JJRedBlackBST(key, val);
	}

	public static JJRedBlackBST of(long key) {
		// The single-key factory stores 0 as the value.
		return of(key, 0L);
	}

	public final void put(long key, long val) {
		root = put(root, key, val);
		// The root is forced black after every insert, whatever color the recursive pass leaves
		// it.
		root.red = false;
	}

	protected final Node put(Node h, long key, long val) {
		// A new node starts red. An equal key only overwrites the value, so the node count does
		// not change.
		if (h == null) return new Node(key, val);
		if (key < h.key) h.left = put(h.left, key, val);
		else if (key > h.key) h.right = put(h.right, key, val);
		else h.val = val;
		if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if (isRed(h.left) && isRed(h.right)) flipColors(h);
		// The size is recomputed after the rotations because h may be a different node than the
		// one entered.
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}

	public final Long get(long key) {
		Node h = get(root, key);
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
		// Before the descent, a root with no red child is made red. The delete pass relies on the
		// key existing, which the lookup above guarantees.
		if (!isRed(root.left) && !isRed(root.right)) root.red = true;
		root = delete(root, key);
		if (root == null) return;
		if (!isEmpty()) root.red = false;
	}

	protected final Node delete(Node h, long key) {
		if (key < h.key) {
			if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
			h.left = delete(h.left, key);
		} else {
			if (isRed(h.left)) h = rotateRight(h);
			if (key == h.key && h.right == null) {
				return null;
			}
			if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
			if (key == h.key) {
				final Node min = min(h.right);
				// The successor replaces h: min is the smallest key in the right subtree, its
				// value and key move into h, and deleteMin removes that node. For example,
				// deleting 5 with right subtree {6, 8} leaves 6 in h.
				h.val = get(h.right, min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right, key);
		}
		return balance(h);
	}
}
