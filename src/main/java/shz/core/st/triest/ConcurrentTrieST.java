/*
 * Base for the trie symbol tables: holds the char-to-slot mapping, the alphabet size and the root,
 * and supplies the path walk, key deletion and key listing that subclasses combine with their own
 * value types. Subclasses create the root and store values; get(x, a, d) is the lookup each of
 * them reuses, and getChars0 lists the keys whose end node passes a test. delete runs inside
 * acceptWrite, and the shown subclasses call getChars0 from inside applyRead.
 */
package shz.core.st.triest;

import java.io.Serializable;
import java.util.function.Predicate;

import shz.core.lock.ReadWriteLockHolder;
import shz.core.queue.a.CArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.a.ZArrayStack;
import shz.core.stack.l.LLinkedStack;
import shz.core.structure.CharIndex;
import shz.core.tag.cxx.CLTag;

public abstract class ConcurrentTrieST<T extends ConcurrentTrieST.Node<T>> extends ReadWriteLockHolder implements Serializable {
	private static final long serialVersionUID = -5032025392473348345L;
	
	/**
	 * Maps an alphabet char to its slot in next; getChars0 maps back through charIndex.chars[i],
	 * so slot i must belong to chars[i].
	 */
	protected final CharIndex charIndex;
	/**
	 * Left null by this constructor; every subclass constructor assigns it.
	 */
	protected T root;
	/**
	 * Alphabet size, and the length of every node's next array.
	 */
	protected final int len;
	
	protected static abstract class Node<T extends Node<T>> implements Serializable {
		private static final long serialVersionUID = 7929990200196535868L;
		
		/**
		 * True when a stored key ends at this node; nodes that only lie on a longer key's path
		 * have it false.
		 */
		public boolean leaf;
		public T[] next;
		
		protected Node(final T[] next) {this.next = next;}
	}
	
	protected ConcurrentTrieST(final char[] chars) {
		charIndex = CharIndex.of(chars);
		len = chars.length;
	}
	
	
	/**
	 * Returns x for d = 0 and null as soon as a slot on the path is empty; d larger than a.length
	 * fails with ArrayIndexOutOfBoundsException.
	 */
	protected final T get(T x, final char[] a, final int d) {
		for (int i = 0; i < d; ++i) {
			x = x.next[charIndex.idx(a[i])];
			if (x == null) break;
		}
		return x;
	}
	
	
	// write ---------------------------------------------------------
	
	public final void delete(final char[] a) {acceptWrite(() -> {
		// Walks all but the last char to reach the parent, e.g. for "abc" it stops at "ab" and
		// then checks slot c.
		final T p = get(root, a, a.length - 1);
		if (p == null) return;
		
		final int i = charIndex.idx(a[a.length - 1]);
		final T x = p.next[i];
		if (x == null) return;
		
		// The mark is cleared. The node stays in place while longer keys run through it, else it
		// is unlinked.
		x.leaf = false;
		if (x.next == null || !hasChild(x)) p.next[i] = null;
	});}
	
	private boolean hasChild(final T x) {
		for (int j = 0; j < len; ++j) if (x.next[j] != null) return true;
		return false;
	}
	
	
	// read ---------------------------------------------------------
	
	// Depth-first walk that builds each key in "key"; "remove" marks, per stack level,
	// whether the matching key char has to be dropped when backtracking.
	protected final LArrayQueue<char[]> getChars0(final Predicate<? super T> predicate, final int limit) {
		final LArrayQueue<char[]> result = LArrayQueue.of();
		final CArrayQueue key = CArrayQueue.of();
		final LLinkedStack<CLTag<T>> stack = LLinkedStack.of();
		final ZArrayStack remove = ZArrayStack.of();
		push(stack, root, remove);
		// A limit of 0 or less means no limit. The root itself is never popped, so a value stored
		// under the empty key is not listed.
		while (stack.size() > 0 && (limit <= 0 || result.size() < limit)) {
			final CLTag<T> pop = stack.pop();
			remove.pop();
			key.offer(pop.tag);
			
			if (pop.data.leaf && predicate.test(pop.data))
				result.offer(key.toArray());
			
			if (!push(stack, pop.data, remove)) {
				key.removeTail();
				// On a dead end the current char is dropped, then one more for each finished level
				// (true on top); size > 1 keeps the root's marker, which has no char. With keys
				// "a" and "ab", after "ab" is output remove is [true, true], so "b" and then "a"
				// are dropped.
				while (remove.size() > 1 && remove.peek()) {
					remove.pop();
					key.removeTail();
				}
			}
			
		}
		return result;
	}
	
	private boolean push(LLinkedStack<CLTag<T>> stack, final T x, final ZArrayStack remove) {
		if (x.next == null) return false;
		// True opens a level; each child adds a false that is popped when the child is taken, so
		// once all children are taken the true is on top again.
		remove.push(true);
		boolean flag = false;
		for (int i = 0; i < len; ++i)
			if (x.next[i] != null) {
				flag = true;
				stack.push(new CLTag<>(charIndex.chars[i], x.next[i]));
				remove.push(false);
			}
		// With no children the level marker is withdrawn so it is not counted as a finished level.
		if (!flag) remove.pop();
		return flag;
	}
	
}
