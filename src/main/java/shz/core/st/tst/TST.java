/*
 * Holds the parts shared by the typed ternary search tries. Each node has one character, left and
 * right links for smaller and larger characters at the same position, a mid link to the next
 * position, and a leaf flag where a key ends. This base supplies the path search, deletion by
 * clearing that flag, and the recursive walk that rebuilds matching keys.
 */
package shz.core.st.tst;

import java.io.Serializable;
import java.util.function.Predicate;

import shz.core.queue.a.CArrayQueue;
import shz.core.queue.a.LArrayQueue;

/**
 * Ternary Search Trie, abbr. TST
 * <p>
 */
public abstract class TST<T extends TST.Node<T>> implements Serializable {
	private static final long serialVersionUID = 2787123954223919870L;
	protected T root;

	protected static abstract class Node<T extends TST.Node<T>> implements Serializable {
		private static final long serialVersionUID = -6194352568723912441L;

		public char c;
		public T left, mid, right;
		public boolean leaf;

		protected Node(final char c) {
			this.c = c;
		}
	}

	// --------------------------------------------------------
	// get
	// --------------------------------------------------------
	private T get(final T x, final char[] a, final int d, final int n) {
		if (x == null) return null;
		if (a[d] < x.c) return get(x.left, a, d, n);
		if (a[d] > x.c) return get(x.right, a, d, n);
		// n is the last index to match. For "ab" with n = 1, the walk matches 'a', goes down mid,
		// and returns the node of 'b'.
		if (d < n) return get(x.mid, a, d + 1, n);
		return x;
	}

	protected final T get(final T x, final char[] a, final int n) {
		return get(x, a, 0, n - 1);
	}

	// --------------------------------------------------------
	// delete
	// --------------------------------------------------------
	public final void delete(final char[] a) {
		// Only the leaf flag is cleared, as the node may still lie on the path of other keys.
		final T x = get(root, a, a.length);
		if (x != null) x.leaf = false;
	}

	// --------------------------------------------------------
	// getChars
	// --------------------------------------------------------
	protected final LArrayQueue<char[]> getChars0(final Predicate<T> predicate, final int limit) {
		final LArrayQueue<char[]> result = LArrayQueue.of();
		final CArrayQueue key = CArrayQueue.of();
		getChars0(result, key, root, predicate, limit);
		return result;
	}

	private void getChars0(final LArrayQueue<char[]> result, final CArrayQueue key, final T x, final Predicate<T> predicate, final int limit) {
		// A limit of zero or less sets no cap.
		if (x == null || (limit > 0 && result.size() >= limit)) return;
		if (x.leaf && predicate.test(x)) {
			// A key is the characters collected on mid steps above this node, plus the node's own
			// character.
			final char[] chars = new char[key.size() + 1];
			System.arraycopy(key.toArray(), 0, chars, 0, key.size());
			chars[key.size()] = x.c;
			result.offer(chars);
		}
		if (x.left != null) getChars0(result, key, x.left, predicate, limit);
		if (x.mid != null) {
			// Only a mid step consumes a character, so it is added for that subtree and removed
			// afterwards, which keeps it out of the right sibling's keys.
			key.offer(x.c);
			getChars0(result, key, x.mid, predicate, limit);
			key.removeTail();
		}
		if (x.right != null) getChars0(result, key, x.right, predicate, limit);
	}
}
