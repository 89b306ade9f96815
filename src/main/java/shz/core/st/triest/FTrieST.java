/*
 * Maps char-array keys to float values in a trie built over the constructor's alphabet, and works
 * on its nodes directly without the read or write wrappers used by the Concurrent variants. put
 * creates the path and marks its end as a leaf, get returns one value boxed, getAll and
 * getByPrefix gather values depth-first, and getChars lists matching keys through the inherited
 * getChars0.
 */
package shz.core.st.triest;

import shz.core.function.FloatPredicate;
import shz.core.queue.a.FArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class FTrieST extends TrieST<FTrieST.Node> {
	private static final long serialVersionUID = -8200881907407535943L;
	
	protected static final class Node extends TrieST.Node<FTrieST.Node> {
		private static final long serialVersionUID = 7281659871818133759L;
		
		/**
		 * Only meaningful while leaf is true.
		 */
		public float val;
		
		public Node(final int r) {super(new FTrieST.Node[r]);}
	}
	
	public FTrieST(final char[] chars) {
		super(chars);
		// Creates the root, which holds the empty key.
		root = new FTrieST.Node(chars.length);
	}
	
	public static FTrieST of(final char[] chars) {return new FTrieST(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final float val) {
		FTrieST.Node x = root;
		for (char c : a) {
			final int i = charIndex.idx(c);
			// Each missing node is created on the way, so a new "abc" adds three nodes and a
			// repeated key only changes its value.
			if (x.next[i] == null)
				x.next[i] = new FTrieST.Node(len);
			x = x.next[i];
		}
		x.val = val;
		x.leaf = true;
	}
	
	
	// read ---------------------------------------------------------
	
	public final Float get(final char[] a, final int d) {
		final FTrieST.Node x = get(root, a, d);
		// Null when the path breaks or no key ends at the node; get(a, 2) with a = "abc" looks up
		// "ab".
		return x != null && x.leaf ? x.val : null;
	}
	
	public final Float get(final char[] a) {return get(a, a.length);}
	
	public final FArrayQueue getAll() {return get(root);}
	
	protected final FArrayQueue get(final FTrieST.Node x) {
		FArrayQueue queue = FArrayQueue.of();
		// Values below x, depth-first, highest child index first. x's own value is skipped unless x
		// is the root (the empty key).
		if (x != null) {
			LLinkedStack<FTrieST.Node> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				FTrieST.Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<FTrieST.Node> stack, final FTrieST.Node x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final FArrayQueue getByPrefix(final char[] prefix) {
		// Skips the prefix's own node, so with keys "ab" and "abc" the prefix "ab" yields only the
		// value of "abc"; an empty prefix yields all values.
		return get(get(root, prefix, prefix.length));
	}
	
	public final LArrayQueue<char[]> getChars(final FloatPredicate predicate, final int limit) {
		// A null predicate matches every key, and a limit of 0 or less returns all matches.
		return getChars0(x -> predicate == null || predicate.test(x.val), limit);
	}
	
}
