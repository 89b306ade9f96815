/*
 * Maps long keys to short values in a red-black binary search tree seeded with one black root
 * node. Mutations recurse and reassign child links on the way back up, while get searches
 * iteratively. Order queries over the keys, such as counts, floor, ceil and key lists, live in the
 * long-key base class.
 */
package shz.core.st.bst.jxx;

/**
 * {@link JSRedBlackBST} 是用于存储 long-short 元素的平衡二叉查找树（2-3 树）
 * <p>
 * 实现了红黑二叉树
 */
public class JSRedBlackBST extends JXXRedBlackBST<JSRedBlackBST.Node> {
	private static final long serialVersionUID = 9210675715061192041L;

	protected static final class Node extends JXXRedBlackBST.Node<Node> {
		private static final long serialVersionUID = -1464800814934936463L;

		public short val;

		public Node(long key, short val, boolean red) {
			super(key, red);
			this.val = val;
		}

		public Node(long key, short val) {
			this(key, val, true);
		}
	}

	protected JSRedBlackBST(long key, short val) {
		super(new Node(key, val, false));
	}

	public static JSRedBlackBST of(long key, short val) {
		return new JSRedBlackBST(key, val);
	}

	public static JSRedBlackBST of(long key) {
		// The single-key form stores a zero short as the value.
		return of(key, (short) 0);
	}

	public final void put(long key, short val) {
		root = put(root, key, val);
		root.red = false;
	}

	protected final Node put(Node h, long key, short val) {
		// An equal key overwrites only the value and keeps the node, so size stays unchanged on
		// duplicates.
		if (h == null) return new Node(key, val);
		if (key < h.key) h.left = put(h.left, key, val);
		else if (key > h.key) h.right = put(h.right, key, val);
		else h.val = val;
		if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if (isRed(h.left) && isRed(h.right)) flipColors(h);
		// Sizes are rebuilt bottom-up from the children, so each node's size stays correct after
		// the rotations above.
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}

	public final Short get(long key) {
		Node h = get(root, key);
		// get returns a boxed Short, which is null when the key is absent.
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
		// The root is turned red only when neither of its children is red. Deletion runs only for
		// a key found above, because the recursive pass assumes it exists.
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
			// On this branch any red left link has already been rotated to the right. A matching
			// node with no right child therefore has nothing below it and is dropped by returning
			// null.
			if (key == h.key && h.right == null) {
				return null;
			}
			if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
			if (key == h.key) {
				final Node min = min(h.right);
				// The right subtree's smallest key and its value replace h's, and deleteMin then
				// removes that successor node.
				h.val = get(h.right, min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right, key);
		}
		return balance(h);
	}
}
