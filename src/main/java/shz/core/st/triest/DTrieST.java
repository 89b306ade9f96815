/*
 * Maps char-array keys to double values in a trie over the constructor's alphabet, with every
 * method working directly on the nodes and no read or write wrapper, unlike the Concurrent
 * variants. put builds the path and marks its end as a leaf, get reads one key, getAll and
 * getByPrefix collect values depth-first, and getChars lists matching keys through the inherited
 * getChars0.
 */
package shz.core.st.triest;

import java.util.function.DoublePredicate;

import shz.core.queue.a.DArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class DTrieST extends TrieST<DTrieST.Node> {
	private static final long serialVersionUID = 3926232859697068145L;
	
	protected static final class Node extends TrieST.Node<DTrieST.Node> {
		private static final long serialVersionUID = -4381501700466154808L;
		
		/**
		 * Only meaningful while leaf is true.
		 */
		public double val;
		
		public Node(final int r) {super(new DTrieST.Node[r]);}
	}
	
	public DTrieST(final char[] chars) {
		super(chars);
		// The root, which stands for the empty key, is created here.
		root = new DTrieST.Node(chars.length);
	}
	
	public static DTrieST of(final char[] chars) {return new DTrieST(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final double val) {
		DTrieST.Node x = root;
		for (char c : a) {
			final int i = charIndex.idx(c);
			// Missing nodes are added along the key, so a new "abc" adds three nodes and an
			// existing key is overwritten.
			if (x.next[i] == null)
				x.next[i] = new DTrieST.Node(len);
			x = x.next[i];
		}
		x.val = val;
		x.leaf = true;
	}
	
	
	// read ---------------------------------------------------------
	
	public final Double get(final char[] a, final int d) {
		final DTrieST.Node x = get(root, a, d);
		// Null when the walk breaks or no key ends at the node; get(a, 2) with a = "abc" returns
		// the value of "ab".
		return x != null && x.leaf ? x.val : null;
	}
	
	public final Double get(final char[] a) {return get(a, a.length);}
	
	public final DArrayQueue getAll() {return get(root);}
	
	protected final DArrayQueue get(final DTrieST.Node x) {
		DArrayQueue queue = DArrayQueue.of();
		// Collects values below x, depth-first, highest child index first, and x's own value only
		// at the root (the empty key). A null x gives an empty queue.
		if (x != null) {
			LLinkedStack<DTrieST.Node> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				DTrieST.Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<DTrieST.Node> stack, final DTrieST.Node x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final DArrayQueue getByPrefix(final char[] prefix) {
		// The node the prefix reaches is skipped, so with "ab" and "abc" stored the prefix "ab"
		// returns only the value of "abc".
		return get(get(root, prefix, prefix.length));
	}
	
	public final LArrayQueue<char[]> getChars(final DoublePredicate predicate, final int limit) {
		// A null predicate matches every stored key; a limit of 0 or less lists all of them.
		return getChars0(x -> predicate == null || predicate.test(x.val), limit);
	}
	
}
