/*
 * Maps char-array keys to values of type E in a ternary search trie whose root, links and leaf
 * flags come from TST. put marks the node of a key's last character and stores the value there.
 * Lookups reuse TST's path search and read values only from marked nodes, while getAll and
 * getByPrefix gather values with an explicit stack.
 */
package shz.core.st.tst;

import java.util.function.Predicate;

import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * Ternary Search Trie with Object value
 * <p>
 */
public class LTST<E> extends TST<LTST.Node<E>> {
	private static final long serialVersionUID = -1395940341884097354L;

	protected static final class Node<E> extends TST.Node<Node<E>> {
		private static final long serialVersionUID = -4847655036854304338L;
		public E val;

		public Node(final char c) {
			super(c);
		}
	}

	public static <E> LTST<E> of() {
		return new LTST<>();
	}

	// --------------------------------------------------------
	// put
	// --------------------------------------------------------
	public final void put(final char[] a, final E val) {
		root = put(root, a, val, 0);
	}

	/**
	 * Smaller or larger characters branch left or right at the same depth d, and a match goes down
	 * mid to d + 1. Putting "ab" into an empty trie creates 'a', then 'b' under its mid, and
	 * stores the value on 'b'. A repeated key overwrites its value.
	 */
	protected final Node<E> put(Node<E> x, final char[] a, final E val, final int d) {
		if (x == null) x = new Node<>(a[d]);
		if (a[d] < x.c) x.left = put(x.left, a, val, d);
		else if (a[d] > x.c) x.right = put(x.right, a, val, d);
		else if (d < a.length - 1) x.mid = put(x.mid, a, val, d + 1);
		else {
			x.val = val;
			x.leaf = true;
		}
		return x;
	}

	// --------------------------------------------------------
	// get
	// --------------------------------------------------------
	public final E get(final char[] a, final int n) {
		final Node<E> x = get(root, a, n);
		// Null covers a missing path, a node that only lies on longer keys' paths, a deleted key,
		// and a key stored with a null value.
		return x == null || !x.leaf ? null : x.val;
	}

	public final E get(final char[] a) {
		return get(a, a.length);
	}

	// --------------------------------------------------------
	// getAll
	// --------------------------------------------------------
	public final LArrayQueue<E> getAll() {
		return get(root, false);
	}

	protected final LArrayQueue<E> get(final Node<E> x, final boolean prefix) {
		final LArrayQueue<E> queue = LArrayQueue.of();
		if (x != null) {
			final LLinkedStack<Node<E>> stack = LLinkedStack.of();
			if (x.mid != null) stack.push(x.mid);
			// With prefix set, x is the prefix's last node, so only its mid subtree is walked, and
			// x's own value and its siblings are left out.
			if (!prefix) {
				if (x.leaf) queue.offer(x.val);
				if (x.left != null) stack.push(x.left);
				if (x.right != null) stack.push(x.right);
			}
			while (!stack.isEmpty()) {
				final Node<E> pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}

	private void push(final LLinkedStack<Node<E>> stack, final Node<E> x) {
		if (x.left != null) stack.push(x.left);
		if (x.mid != null) stack.push(x.mid);
		if (x.right != null) stack.push(x.right);
	}

	// --------------------------------------------------------
	// getByPrefix
	// --------------------------------------------------------
	public final LArrayQueue<E> getByPrefix(final char[] prefix) {
		return get(get(root, prefix, prefix.length), true);
	}

	// --------------------------------------------------------
	// getChars
	// --------------------------------------------------------
	public final LArrayQueue<char[]> getChars(final Predicate<E> predicate, final int limit) {
		// A null predicate accepts every stored key.
		return getChars0(x -> predicate == null || predicate.test(x.val), limit);
	}
}
