/*
 * Maps long keys to values of any reference type, V, in a red-black binary search tree. The first
 * pair becomes a black root. Inserts and deletes rebuild links bottom-up through recursion,
 * lookups loop downward, and ordered key queries are inherited from the long-key base class.
 */
package shz.core.st.bst.jxx;

/**
 * {@link JLRedBlackBST} 是用于存储 long-ref 元素的平衡二叉查找树（2-3 树）
 * <p>
 * 实现了红黑二叉树
 */
public class JLRedBlackBST<V> extends JXXRedBlackBST<JLRedBlackBST.Node<V>> {
	private static final long serialVersionUID = -502663709339093714L;

	protected static final class Node<V> extends JXXRedBlackBST.Node<Node<V>> {
		private static final long serialVersionUID = 8156519632298963178L;

		public V val;

		public Node(long key, V val, boolean red) {
			super(key, red);
			this.val = val;
		}

		public Node(long key, V val) {
			this(key, val, true);
		}
	}

	protected JLRedBlackBST(long key, V val) {
		super(new Node<V>(key, val, false));
	}

	public static <V> JLRedBlackBST<V> of(long key, V val) {
		return new JLRedBlackBST<V>(key, val);
	}

	public static <V> JLRedBlackBST<V> of(long key) {
		// The single-key factory stores null as the value.
		return of(key, null);
	}

	public final void put(long key, V val) {
		root = put(root, key, val);
		// Whatever color the recursive insert leaves on the root, it is reset to black.
		root.red = false;
	}

	protected final Node<V> put(Node<V> h, long key, V val) {
		if (h == null) return new Node<V>(key, val);
		if (key < h.key) h.left = put(h.left, key, val);
		else if (key > h.key) h.right = put(h.right, key, val);
		else h.val = val;
		// The three checks run in this order: rotate left when only the right child is red, rotate
		// right when the left child and its left child are both red, then flip colors when both
		// children are red.
		if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if (isRed(h.left) && isRed(h.right)) flipColors(h);
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}

	public final V get(long key) {
		Node<V> h = get(root, key);
		// get returns null both for an absent key and for a key stored with a null value, so
		// callers cannot tell these apart.
		return h == null ? null : h.val;
	}

	protected final Node<V> get(Node<V> h, long key) {
		while (h != null && key != h.key) h = key < h.key ? h.left : h.right;
		return h;
	}

	public final void delete(long key) {
		if (root == null) return;
		// 删除算法要求键存在
		if (get(root, key) == null) return;
		// The root is reddened only when both of its children are black. An absent key was
		// rejected just before, as the delete pass requires.
		if (!isRed(root.left) && !isRed(root.right)) root.red = true;
		root = delete(root, key);
		if (root == null) return;
		if (!isEmpty()) root.red = false;
	}

	protected final Node<V> delete(Node<V> h, long key) {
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
				final Node<V> min = min(h.right);
				// Looking up min.key in h.right finds min itself, so this copies the successor's
				// value before its key is moved up and its node is cut off by deleteMin.
				h.val = get(h.right, min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right, key);
		}
		return balance(h);
	}
}
