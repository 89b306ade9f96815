/*
 * Maps char-array keys to boolean values in a trie whose nodes each carry one child slot per char
 * of the constructor's alphabet. Writes go through acceptWrite and reads through applyRead or
 * applyWrite, with path walking, delete and key listing from ConcurrentTrieST. get returns a boxed
 * Boolean so null can stand for an absent key.
 */
package shz.core.st.triest;

import java.util.function.Predicate;

import shz.core.queue.a.LArrayQueue;
import shz.core.queue.a.ZArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class ConcurrentZTrieST extends ConcurrentTrieST<ConcurrentZTrieST.Node> {
	private static final long serialVersionUID = -7893913884297631574L;
	
	protected static final class Node extends ConcurrentTrieST.Node<ConcurrentZTrieST.Node> {
		private static final long serialVersionUID = 2969269313048901292L;
		
		/**
		 * Only meaningful while leaf is true; a deleted key keeps its old flag.
		 */
		public boolean val;
		
		public Node(final int r) {super(new ConcurrentZTrieST.Node[r]);}
	}
	
	public ConcurrentZTrieST(final char[] chars) {
		super(chars);
		// The base constructor leaves root null, so it is set here; it holds the empty key.
		root = new ConcurrentZTrieST.Node(chars.length);
	}
	
	public static ConcurrentZTrieST of(final char[] chars) {return new ConcurrentZTrieST(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final boolean val) {
		acceptWrite(() -> {
			ConcurrentZTrieST.Node x = root;
			for (char c : a) {
				final int i = charIndex.idx(c);
				// Creates any missing node on the path, so a new "abc" adds three nodes and a
				// repeated key only gets a new flag.
				if (x.next[i] == null)
					x.next[i] = new ConcurrentZTrieST.Node(len);
				x = x.next[i];
			}
			x.val = val;
			x.leaf = true;
		});
	}
	
	
	// read ---------------------------------------------------------
	
	public final Boolean get(final char[] a, final int d) {
		return applyRead(() -> {
			final ConcurrentZTrieST.Node x = get(root, a, d);
			// Null when the walk breaks or no key ends at the node reached; get(a, 2) with a =
			// "abc" looks up "ab".
			return x != null && x.leaf ? x.val : null;
		});
	}
	
	public final Boolean get(final char[] a) {return get(a, a.length);}
	
	public final ZArrayQueue getAll() {return applyRead(() -> get(root));}
	
	protected final ZArrayQueue get(final ConcurrentZTrieST.Node x) {
		ZArrayQueue queue = ZArrayQueue.of();
		// Only nodes below x are visited; x's own value is included only at the root (empty key).
		if (x != null) {
			LLinkedStack<ConcurrentZTrieST.Node> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				ConcurrentZTrieST.Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<ConcurrentZTrieST.Node> stack, final ConcurrentZTrieST.Node x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final ZArrayQueue getByPrefix(final char[] prefix) {
		// The prefix's own node is skipped, so with "ab" and "abc" stored the prefix "ab" returns
		// only the flag of "abc".
		return applyRead(() ->get(get(root, prefix, prefix.length)));
	}
	
	public final LArrayQueue<char[]> getChars(final Boolean predicate, final int limit) {
		// The comparison unboxes predicate, so Boolean.TRUE lists keys stored with true,
		// Boolean.FALSE keys stored with false, and null lists every key.
		return applyRead(() -> getChars0(x -> predicate == null || predicate == x.val, limit));
	}
	
	public final boolean computeIfAbsent(final char[] a, final Predicate<char[]> func) {
		Boolean oldVal = get(a);
		if (oldVal != null) return oldVal;
		// A second lookup inside applyWrite catches a key added after the first get call; func is
		// called only if the key is still missing.
		return applyWrite(() -> {
			final ConcurrentZTrieST.Node x = get(root, a, a.length);
			if (x != null && x.leaf)
				return x.val;
			final boolean val = func.test(a);
			put(a, val);
			return val;
		});
	}
	
}
