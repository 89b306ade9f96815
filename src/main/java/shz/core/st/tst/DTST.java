/*
 * Keeps double values under char-array keys in a ternary search trie whose root, links and leaf
 * flags come from TST. put marks the node of a key's last character and stores the value there.
 * Lookups reuse TST's path search and read values only from marked nodes, while getAll and
 * getByPrefix gather values with an explicit stack.
 */
package shz.core.st.tst;

import java.util.function.DoublePredicate;

import shz.core.queue.a.DArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * Ternary Search Trie with double value
 * <p>
 */
public class DTST extends TST<DTST.Node> {
	private static final long serialVersionUID = 679147870799043084L;

	protected static final class Node extends TST.Node<Node> {
		private static final long serialVersionUID = 6945529186324830394L;
		public double val;

		public Node(final char c) {
			super(c);
		}
	}

	public static DTST of() {
		return new DTST();
	}

	// --------------------------------------------------------
	// put
	// --------------------------------------------------------
	public final void put(final char[] a, final double val) {
		root = put(root, a, val, 0);
	}

	/**
	 * Smaller or larger characters branch left or right at the same depth d, and a match goes down
	 * mid to d + 1. Putting "ab" into an empty trie creates 'a', then 'b' under its mid, and
	 * stores the value on 'b'. A repeated key overwrites its value.
	 */
	protected final Node put(Node x, final char[] a, final double val, final int d) {
		if (x == null) x = new Node(a[d]);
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
	public final Double get(final char[] a, final int n) {
		final Node x = get(root, a, n);
		// Null covers a missing path, and also a node that only lies on longer keys' paths or
		// whose key was deleted.
		return x == null || !x.leaf ? null : x.val;
	}

	public final Double get(final char[] a) {
		return get(a, a.length);
	}

	// --------------------------------------------------------
	// getAll
	// --------------------------------------------------------
	public final DArrayQueue getAll() {
		return get(root, false);
	}

	protected final DArrayQueue get(final Node x, final boolean prefix) {
		final DArrayQueue queue = DArrayQueue.of();
		if (x != null) {
			final LLinkedStack<Node> stack = LLinkedStack.of();
			if (x.mid != null) stack.push(x.mid);
			// With prefix set, x is the prefix's last node, so only its mid subtree is walked, and
			// x's own value and its siblings are left out.
			if (!prefix) {
				if (x.leaf) queue.offer(x.val);
				if (x.left != null) stack.push(x.left);
				if (x.right != null) stack.push(x.right);
			}
			while (!stack.isEmpty()) {
				final Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}

	private void push(final LLinkedStack<Node> stack, final Node x) {
		if (x.left != null) stack.push(x.left);
		if (x.mid != null) stack.push(x.mid);
		if (x.right != null) stack.push(x.right);
	}

	// --------------------------------------------------------
	// getByPrefix
	// --------------------------------------------------------
	public final DArrayQueue getByPrefix(final char[] prefix) {
		return get(get(root, prefix, prefix.length), true);
	}

	// --------------------------------------------------------
	// getChars
	// --------------------------------------------------------
	public final LArrayQueue<char[]> getChars(final DoublePredicate predicate, final int limit) {
		// A null predicate accepts every stored key.
		return getChars0(x -> predicate == null || predicate.test(x.val), limit);
	}
}
