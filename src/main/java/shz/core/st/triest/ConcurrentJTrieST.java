/*
 * Maps char-array keys to long values in a trie whose alphabet is the chars given to the
 * constructor, with one child slot per alphabet char in every node. Every write runs inside
 * acceptWrite and every read inside applyRead or applyWrite, while the path walk, delete and key
 * listing come from ConcurrentTrieST. put builds the path and marks its end node as a leaf, get
 * and the queue methods read it back, and computeIfAbsent pairs a read with a checked write.
 */
package shz.core.st.triest;

import java.util.function.LongPredicate;
import java.util.function.ToLongFunction;

import shz.core.queue.a.JArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class ConcurrentJTrieST extends ConcurrentTrieST<ConcurrentJTrieST.Node> {
	private static final long serialVersionUID = 2905502017351689723L;
	
	protected static final class Node extends ConcurrentTrieST.Node<ConcurrentJTrieST.Node> {
		private static final long serialVersionUID = 6876618105900045091L;
		
		/**
		 * Meaningful only while leaf is true; a deleted key's node keeps its old number but get no
		 * longer returns it.
		 */
		public long val;
		
		public Node(final int r) {super(new ConcurrentJTrieST.Node[r]);}
	}
	
	public ConcurrentJTrieST(final char[] chars) {
		super(chars);
		// The base constructor leaves root null, so it is set here; the root stands for the empty
		// key.
		root = new ConcurrentJTrieST.Node(chars.length);
	}
	
	public static ConcurrentJTrieST of(final char[] chars) {return new ConcurrentJTrieST(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final long val) {
		acceptWrite(() -> {
			ConcurrentJTrieST.Node x = root;
			for (char c : a) {
				final int i = charIndex.idx(c);
				// Missing nodes are created on the way, so putting "abc" into an empty trie adds
				// three nodes, and putting an existing key overwrites its value.
				if (x.next[i] == null)
					x.next[i] = new ConcurrentJTrieST.Node(len);
				x = x.next[i];
			}
			x.val = val;
			x.leaf = true;
		});
	}
	
	
	// read ---------------------------------------------------------
	
	public final Long get(final char[] a, final int d) {
		return applyRead(() -> {
			final ConcurrentJTrieST.Node x = get(root, a, d);
			// Null covers both a broken path and a node no key ends at, e.g. "ab" when only "abc"
			// was put; get(a, 2) on "abc" looks up "ab".
			return x != null && x.leaf ? x.val : null;
		});
	}
	
	public final Long get(final char[] a) {return get(a, a.length);}
	
	public final JArrayQueue getAll() {return applyRead(() -> get(root));}
	
	protected final JArrayQueue get(final ConcurrentJTrieST.Node x) {
		JArrayQueue queue = JArrayQueue.of();
		// The start node's own value is collected only at the root (the empty key), then values
		// below it, depth-first. Among siblings, the highest index comes first. A null start gives an empty queue.
		if (x != null) {
			LLinkedStack<ConcurrentJTrieST.Node> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				ConcurrentJTrieST.Node pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<ConcurrentJTrieST.Node> stack, final ConcurrentJTrieST.Node x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final JArrayQueue getByPrefix(final char[] prefix) {
		// The node reached by the prefix is itself skipped, so with keys "ab" and "abc" the prefix
		// "ab" yields only the value of "abc"; an empty prefix yields every value.
		return applyRead(() ->get(get(root, prefix, prefix.length)));
	}
	
	public final LArrayQueue<char[]> getChars(final LongPredicate predicate, final int limit) {
		// A null predicate matches every stored key; the limit is passed on to getChars0
		// unchanged.
		return applyRead(() -> getChars0(x -> predicate == null || predicate.test(x.val), limit));
	}
	
	public final long computeIfAbsent(final char[] a, final ToLongFunction<char[]> func) {
		Long oldVal = get(a);
		if (oldVal != null) return oldVal;
		// The key is looked up again inside applyWrite because the trie can change between the
		// first get call and this block, so func runs only if the key is still absent.
		return applyWrite(() -> {
			final ConcurrentJTrieST.Node x = get(root, a, a.length);
			if (x != null && x.leaf)
				return x.val;
			final long val = func.applyAsLong(a);
			put(a, val);
			return val;
		});
	}
	
}
