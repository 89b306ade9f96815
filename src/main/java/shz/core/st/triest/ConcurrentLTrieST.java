/*
 * Maps char-array keys to object values of type E in a trie built over a fixed alphabet, each node
 * holding one slot per alphabet char. Writes run inside acceptWrite and reads inside applyRead or
 * applyWrite, and the shared walk, delete and key listing come from ConcurrentTrieST. Because put
 * refuses null values, a null from get always means the key is absent, which computeIfAbsent
 * relies on.
 */
package shz.core.st.triest;

import java.util.function.Function;
import java.util.function.Predicate;

import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class ConcurrentLTrieST<E> extends ConcurrentTrieST<ConcurrentLTrieST.Node<E>> {
	private static final long serialVersionUID = 6841739733748860787L;
	
	protected static final class Node<E> extends ConcurrentTrieST.Node<ConcurrentLTrieST.Node<E>> {
		private static final long serialVersionUID = -2975632615923083889L;
		
		/**
		 * Never null on a leaf node, as put rejects null; this lets get use null to signal a
		 * missing key.
		 */
		public E val;
		
		@SuppressWarnings("unchecked")
		public Node(final int r) {super(new ConcurrentLTrieST.Node[r]);}
	}
	
	public ConcurrentLTrieST(final char[] chars) {
		super(chars);
		// Set here because the base constructor leaves root null; the root holds the empty key.
		root = new ConcurrentLTrieST.Node<>(chars.length);
	}
	
	public static <E> ConcurrentLTrieST<E> of(final char[] chars) {return new ConcurrentLTrieST<E>(chars);}
	
	
	// write ---------------------------------------------------------
	
	public final void put(final char[] a, final E val) {
		// Checked before the write starts, so a rejected value leaves the trie untouched.
		if (val == null) throw new NullPointerException();
		acceptWrite(() -> {
			ConcurrentLTrieST.Node<E> x = root;
			for (char c : a) {
				final int i = charIndex.idx(c);
				// Absent nodes are made as the key is walked; an existing key's value is replaced,
				// e.g. putting "ab" twice keeps only the second value.
				if (x.next[i] == null)
					x.next[i] = new ConcurrentLTrieST.Node<>(len);
				x = x.next[i];
			}
			x.val = val;
			x.leaf = true;
		});
	}
	
	
	// read ---------------------------------------------------------
	
	public final E get(final char[] a, final int d) {
		return applyRead(() -> {
			final ConcurrentLTrieST.Node<E> x = get(root, a, d);
			return x != null && x.leaf ? x.val : null;
		});
	}
	
	/**
	 * Looks up the whole key; the two-argument form uses only the first d chars, so get(a, 2) with
	 * a = "abc" returns the value of "ab".
	 */
	public final E get(final char[] a) {return get(a, a.length);}
	
	public final LArrayQueue<E> getAll() {return applyRead(() -> get(root));}
	
	protected final LArrayQueue<E> get(final ConcurrentLTrieST.Node<E> x) {
		LArrayQueue<E> queue = LArrayQueue.of();
		// Values below x, depth-first, highest child index first. The value at x itself is left
		// out unless x is the root (the empty key).
		if (x != null) {
			LLinkedStack<ConcurrentLTrieST.Node<E>> stack = LLinkedStack.of();
			if (x == root && x.leaf) queue.offer(x.val);
			push(stack, x);
			while (!stack.isEmpty()) {
				ConcurrentLTrieST.Node<E> pop = stack.pop();
				if (pop.leaf) queue.offer(pop.val);
				push(stack, pop);
			}
		}
		return queue;
	}
	
	private void push(LLinkedStack<ConcurrentLTrieST.Node<E>> stack, final ConcurrentLTrieST.Node<E> x) {
		if (x.next == null) return;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null)
				stack.push(x.next[i]);
	}
	
	public final LArrayQueue<E> getByPrefix(final char[] prefix) {
		// The prefix's own node is left out, so with keys "ab" and "abc" the prefix "ab" returns
		// only the value of "abc".
		return applyRead(() ->get(get(root, prefix, prefix.length)));
	}
	
	public final LArrayQueue<char[]> getChars(final Predicate<? super E> predicate, final int limit) {
		// A null predicate accepts every stored key.
		return applyRead(() -> getChars0(x -> predicate == null || predicate.test(x.val), limit));
	}
	
	public final E computeIfAbsent(final char[] a, final Function<char[], ? extends E> func) {
		E oldVal = get(a);
		if (oldVal != null) return oldVal;
		// The second lookup under applyWrite catches a key added since the first get; if func
		// returns null, put throws NullPointerException and nothing is stored.
		return applyWrite(() -> {
			final ConcurrentLTrieST.Node<E> x = get(root, a, a.length);
			if (x != null && x.leaf)
				return x.val;
			final E val = func.apply(a);
			put(a, val);
			return val;
		});
	}
	
}
