/*
 * Holds the primitive long key shared by the value-specific red-black trees and exposes it to the
 * base class through key(). Counting queries descend from the root and add whole subtree sizes
 * instead of visiting every node. Listing queries fill a JArrayQueue in ascending order by
 * in-order recursion. Bounds are inclusive, and the two-sided forms reject lo greater than hi.
 */
package shz.core.st.bst.jxx;

import shz.core.queue.a.JArrayQueue;
import shz.core.st.bst.RedBlackBST;

abstract class JXXRedBlackBST<T extends JXXRedBlackBST.Node<T>> extends RedBlackBST<Long, T> {
	private static final long serialVersionUID = -158441256625465774L;

	protected static abstract class Node<T extends Node<T>> extends RedBlackBST.Node<T> {
		private static final long serialVersionUID = -4730416121592711900L;

		protected long key;

		protected Node(long key, boolean red) {
			super(red);
			this.key = key;
		}
	}

	protected JXXRedBlackBST(T root) {
		super(root);
	}

	@Override
	protected final Long key(T h) {
		return h.key;
	}

	public final int sizeLe(long hi) {
		return sizeLe(root, hi);
	}

	/**
	 * Counts keys at most hi by adding the node and its left subtree at each right turn. For
	 * example, with root 5, left child 3 over 1, right child 7, and hi = 4: the walk goes left at
	 * 5, then adds 1 + 1 = 2 at 3.
	 */
	protected final int sizeLe(T h, long hi) {
		int res = 0;
		while (h != null) {
			if (hi < h.key) h = h.left;
			else {
				res += 1 + size(h.left);
				h = h.right;
			}
		}
		return res;
	}

	public final int sizeGe(long lo) {
		return sizeGe(root, lo);
	}

	/**
	 * This is the mirror of sizeLe: each left turn adds the node and its whole right subtree.
	 */
	protected final int sizeGe(T x, long lo) {
		int res = 0;
		while (x != null) {
			if (lo > x.key) x = x.right;
			else {
				res += 1 + size(x.right);
				x = x.left;
			}
		}
		return res;
	}

	public final int size(long lo, long hi) {
		if (lo > hi) throw new IllegalArgumentException();
		return size(root, lo, hi);
	}

	/**
	 * The walk stops at the first node inside the range, which splits it. In the tree above with
	 * lo = 2 and hi = 6, node 5 gives sizeGe(3-subtree, 2) = 1, plus 1, plus sizeLe(7, 6) = 0, for
	 * a total of 2.
	 */
	protected final int size(T x, long lo, long hi) {
		int res = 0;
		while (x != null) {
			if (lo > x.key) x = x.right;//lo在右子树
			else if (lo == x.key) {
				res +=  1 + sizeLe(x.right, hi);
				break;
			} else {
				if (hi >= x.key) {
					res += sizeGe(x.left, lo) + 1 + sizeLe(x.right, hi);
					break;
				} else x = x.left;//hi在左子树
			}
		}
		return res;
	}

	public final Long floor(long key) {
		T h = floor(root, key);
		return h == null ? null : h.key;
	}

	/**
	 * Remembers the last node where the path turned right, which is the greatest smaller key seen
	 * so far. An exact match returns at once, and the result is null when every key exceeds the
	 * target.
	 */
	protected final T floor(T h, long key) {
		T res = null;
		while (h != null) {
			if (key == h.key) return h;
			if (key < h.key) h = h.left;
			else {
				res = h;
				h = h.right;
			}
		}
		return res;
	}

	public final Long ceil(long key) {
		T h = ceil(root, key);
		return h == null ? null : h.key;
	}

	/**
	 * This is the mirror of floor: it tracks the last left turn and returns null when every key is
	 * below the target.
	 */
	protected final T ceil(T h, long key) {
		T res = null;
		while (h != null) {
			if (key == h.key) return h;
			if (key > h.key) h = h.right;
			else {
				res = h;
				h = h.left;
			}
		}
		return res;
	}

	public final JArrayQueue keys() {
		// The argument is the node count, raised to 1 when the tree is empty.
		final JArrayQueue queue = JArrayQueue.of(Math.max(size(root), 1));
		keys(root, queue);
		return queue;
	}

	protected final void keys(T h, JArrayQueue queue) {
		if (h == null) return;
		keys(h.left, queue);
		queue.offer(h.key);
		keys(h.right, queue);
	}

	public final JArrayQueue keysLe(long hi) {
		final JArrayQueue queue = JArrayQueue.of();
		keysLe(root, queue, hi);
		return queue;
	}

	protected final void keysLe(T h, JArrayQueue queue, long hi) {
		if (h == null) return;
		// Once a node is at most hi, its whole left subtree qualifies and is listed unchecked
		// before the node, which keeps ascending order.
		if (hi < h.key) keysLe(h.left, queue, hi);
		else {
			keys(h.left, queue);
			queue.offer(h.key);
			keysLe(h.right, queue, hi);
		}
	}

	public final JArrayQueue keysGe(long lo) {
		final JArrayQueue queue = JArrayQueue.of();
		keysGe(root, queue, lo);
		return queue;
	}

	protected final void keysGe(T h, JArrayQueue queue, long lo) {
		if (h == null) return;
		if (lo > h.key) keysGe(h.right, queue, lo);
		else {
			keysGe(h.left, queue, lo);
			queue.offer(h.key);
			keys(h.right, queue);
		}
	}

	public final JArrayQueue keys(long lo, long hi) {
		if (lo > hi) throw new IllegalArgumentException();
		final JArrayQueue queue = JArrayQueue.of();
		keys(root, queue, lo, hi);
		return queue;
	}

	protected final void keys(T h, JArrayQueue queue, long lo, long hi) {
		if (h == null) return;
		// This uses the same split as the counting version: the first node in range lists keys at
		// least lo on its left, then itself, then keys at most hi on its right.
		if (lo > h.key) keys(h.right, queue, lo, hi);
		else if (lo == h.key) {
			queue.offer(h.key);
			keysLe(h.right, queue, hi);
		} else {
			if (hi >= h.key) {
				keysGe(h.left, queue, lo);
				queue.offer(h.key);
				keysLe(h.right, queue, hi);
			} else keys(h.left, queue, lo, hi);
		}
	}
}
