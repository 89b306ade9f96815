/*
 * Maps char-array keys to short values in a trie whose nodes each have one child slot per char of
 * the constructor's alphabet. Writes are wrapped in acceptWrite and reads in applyRead or
 * applyWrite; the path walk, delete and key listing are inherited from ConcurrentTrieST. Values
 * are returned boxed so that null can mark an absent key.
 */
package shz.core.st.triest;

import shz.core.function.ShortPredicate;
import shz.core.function.ToShortFunction;
import shz.core.queue.a.LArrayQueue;
import shz.core.queue.a.SArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class ConcurrentSTrieST extends ConcurrentTrieST<ConcurrentSTrieST.Node> {
	private static final long serialVersionUID = -5073002849177723438L;
	
	protected static final class Node extends ConcurrentTrieST.Node<ConcurrentSTrieST.Node> {
		private static final long serialVersionUID = 5038352073721077187L;
		
		/**
		 * Only meaningful while leaf is true.
		 */
		public short val;
		
		public Node(final int r) {super(new ConcurrentSTrieST.Node[r]);}
	}
	
	public ConcurrentSTrieST(final char[] chars) {
		super(chars);
		// Assigned here since the base constructor leaves root null; the root stands for the empty
		// key.
		root = new ConcurrentSTrieST.Node(chars.length);
	}
	
	public static ConcurrentSTrieST of(final char[] chars) {return new ConcurrentSTrieST(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final short val) {
		acceptWrite(() -> {
			ConcurrentSTrieST.Node x = root;
			for (char c : a) {
				final int i = charIndex.idx(c);
				// Creates each missing node along the key, so a fresh "abc" adds three nodes and a
				// repeated key just gets a new value.
				if (x.next[i] == null)
					x.next[i] = new ConcurrentSTrieST.Node(len);
				x = x.next[i];
			}
			x.val = val;
			x.leaf = true;
		});
	}
	
	
	// read ---------------------------------------------------------
	
	public final Short get(final char[] a, final int d) {
		return applyRead(() -> {
			final ConcurrentSTrieST.Node x = get(root, a, d);
			// Null both when the walk breaks and when no key ends at the node reached; with only
			// "abc" stored, "ab" gives null.
			return x != null && x.leaf ? x.val : null;
		});
	}
	
	public final Short get(final char[] a) {return get(a, a.length);}
	
	public final SArrayQueue getAll() {return applyRead(() -> get(root));}
	
	protected final SArrayQueue get(final ConcurrentSTrieST.Node x) {
		SArrayQueue queue = SArrayQueue.of();
		// The start node is reported only when it is the root (the empty key), then its
		// descendants. A null start yields an empty queue.
		if (x != null) {
			LLinkedStack<ConcurrentSTrieST.Node> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				ConcurrentSTrieST.Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<ConcurrentSTrieST.Node> stack, final ConcurrentSTrieST.Node x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final SArrayQueue getByPrefix(final char[] prefix) {
		// The node the prefix reaches is skipped, so with "ab" and "abc" stored the prefix "ab"
		// returns only the value of "abc".
		return applyRead(() ->get(get(root, prefix, prefix.length)));
	}
	
	public final LArrayQueue<char[]> getChars(final ShortPredicate predicate, final int limit) {
		// A null predicate lets every key through; limit goes to getChars0 as is.
		return applyRead(() -> getChars0(x -> predicate == null || predicate.test(x.val), limit));
	}
	
	public final short computeIfAbsent(final char[] a, final ToShortFunction<char[]> func) {
		Short oldVal = get(a);
		if (oldVal != null) return oldVal;
		// Checked again inside applyWrite because the trie can change after the first get call;
		// func runs only when the key is still missing.
		return applyWrite(() -> {
			final ConcurrentSTrieST.Node x = get(root, a, a.length);
			if (x != null && x.leaf)
				return x.val;
			final short val = func.applyAsShort(a);
			put(a, val);
			return val;
		});
	}
	
}
