/*
 * Supplies the long-keyed base shared by the typed red-black trees: a node with a primitive long
 * key, plus ordered queries for rank counts, range counts, floor, ceil and key listings. Each
 * public query takes the inherited readLock, delegates to a protected helper that walks from the
 * root, and unlocks in finally. Counting helpers add up subtree sizes and follow one or two paths
 * instead of visiting every node. Listing helpers traverse in order, so keys come out ascending.
 */
package shz.core.st.bst.jxx;

import shz.core.queue.a.JArrayQueue;
import shz.core.st.bst.ConcurrentRedBlackBST;

abstract class ConcurrentJXXRedBlackBST<T extends ConcurrentJXXRedBlackBST.Node<T>> extends ConcurrentRedBlackBST<Long,T> {
	private static final long serialVersionUID = 2545016212281808764L;
	
	protected static abstract class Node<T extends Node<T>> extends ConcurrentRedBlackBST.Node<T> {
		private static final long serialVersionUID = -1307329472409748981L;
		
		/**
		 * Not final, because delete copies a successor's key into a node that stays in the tree.
		 */
		protected long key;
		
		protected Node(long key, boolean red) {
			super(red);
			this.key = key;
		}
	}
	
	protected ConcurrentJXXRedBlackBST(T root) {
		super(root);
	}
	
	@Override
	protected final Long key(T h) { return h.key; }
	
	public final int sizeLe(long hi) {
		readLock.lock();
		try { return sizeLe(root,hi); }
		finally { readLock.unlock();}
	}
	
	/**
	 * Counts keys less than or equal to hi. Whenever a node qualifies, it adds that node plus its
	 * whole left subtree and moves right. With keys 1 to 7 rooted at 4, sizeLe(5) adds 4 at node
	 * 4, skips 6 by going left, and adds 1 at node 5, giving 5.
	 */
	protected final int sizeLe(T h,long hi) {
		int res = 0;
		while(h != null) {
			if(hi < h.key) h = h.left;
			else {
				res += 1 + size(h.left);
				h = h.right;
			}
		}
		return res;
	}
	
	public final int sizeGe(long lo) {
		readLock.lock();
		try { return sizeGe(root,lo); }
		finally { readLock.unlock();}
	}
	
	protected final int sizeGe(T x,long lo) {
		int res = 0;
		while(x != null) {
			if(lo > x.key) x = x.right;
			else {
				res += 1 + size(x.right);
				x = x.left;
			}
		}
		return res;
	}
	
	public final int size(long lo,long hi) {
		if(lo > hi) throw new IllegalArgumentException();
		readLock.lock();
		try { return size(root,lo,hi); }
		finally { readLock.unlock();}
	}
	
	/**
	 * Descends until the first node inside [lo, hi], where the range splits. The count is then the
	 * keys at or above lo on its left, plus the node itself, plus the keys at or below hi on its
	 * right. When lo equals the node's key, the whole left subtree is below lo and is skipped.
	 */
	protected final int size(T x,long lo,long hi) {
		int res = 0;
		while(x != null) {
			if(lo > x.key) x = x.right;
			else if(lo == x.key) {
				res += 1 + sizeLe(x.right,hi);
				break;
			} else if(hi >= x.key) {
				res += sizeGe(x.left,lo) + 1 + sizeLe(x.right,hi);
				break;
			} else x = x.left;
		}
		return res;
	}
	
	public final Long floor(long key) {
		readLock.lock();
		try {
			T h = floor(root,key);
			return h == null ? null : h.key;
		} finally { readLock.unlock(); }
	}
	
	/**
	 * Keeps the last node whose key was below the target as the best candidate so far, returning
	 * an exact match at once, or null if no key is small enough.
	 */
	protected final T floor(T h,long key) {
		T res = null;
		while(h != null) {
			if(key == h.key) return h;
			if(key < h.key) h = h.left;
			else {
				res = h;
				h = h.right;
			}
		}
		return res;
	}
	
	public final Long ceil(long key) {
		readLock.lock();
		try {
			T h = ceil(root,key);
			return h == null ? null : h.key;
		} finally { readLock.unlock(); }
	}
	
	protected final T ceil(T h,long key) {
		T res = null;
		while(h != null) {
			if(key == h.key) return h;
			if(key > h.key) h = h.right;
			else {
				res = h;
				h = h.left;
			}
		}
		return res;
	}
	
	public final JArrayQueue keys() {
		readLock.lock();
		// The queue is sized from the tree's size, with a minimum of 1 so an empty tree still gets
		// a capacity.
		JArrayQueue queue = JArrayQueue.of(Math.max(size(root), 1));
		try { keys(root,queue); }
		finally { readLock.unlock(); }
		return queue;
	}
	
	protected final void keys(T h,JArrayQueue queue) {
		if(h == null) return;
		keys(h.left,queue);
		queue.offer(h.key);
		keys(h.right,queue);
	}
	
	public final JArrayQueue keysLe(long hi) {
		JArrayQueue queue = JArrayQueue.of();
		readLock.lock();
		try { keysLe(root,queue,hi); }
		finally { readLock.unlock(); }
		return queue;
	}
	
	/**
	 * Once a node is at or below hi, its entire left subtree qualifies and is listed in full
	 * before the node. Only the right side needs further checks against hi.
	 */
	protected final void keysLe(T h,JArrayQueue queue,long hi) {
		if(h == null) return;
		if(hi < h.key) keysLe(h.left,queue,hi);
		else {
			keys(h.left,queue);
			queue.offer(h.key);
			keysLe(h.right,queue,hi);
		}
	}
	
	public final JArrayQueue keysGe(long lo) {
		JArrayQueue queue = JArrayQueue.of();
		readLock.lock();
		try { keysGe(root,queue,lo); }
		finally { readLock.unlock(); }
		return queue;
	}
	
	protected final void keysGe(T h,JArrayQueue queue,long lo) {
		if(h == null) return;
		if(lo > h.key) keysGe(h.right,queue,lo);
		else {
			keysGe(h.left,queue,lo);
			queue.offer(h.key);
			keys(h.right,queue);
		}
	}
	
	public final JArrayQueue keys(long lo,long hi) {
		if(lo > hi) throw new IllegalArgumentException();
		JArrayQueue queue = JArrayQueue.of();
		readLock.lock();
		try { keys(root,queue,lo,hi); }
		finally { readLock.unlock(); }
		return queue;
	}
	
	/**
	 * Mirrors size(lo, hi) by locating the split node and then listing the part at or above lo on
	 * its left, the node, and the part at or below hi on its right, which keeps the output in
	 * ascending order.
	 */
	protected final void keys(T h,JArrayQueue queue,long lo,long hi) {
		if(h == null) return;
		if(lo > h.key) keys(h.right,queue,lo,hi);
		else if(lo == h.key) {
			queue.offer(h.key);
			keysLe(h.right,queue,hi);
		} else if(hi >= h.key) {
			keysGe(h.left,queue,lo);
			queue.offer(h.key);
			keysLe(h.right,queue,hi);
		} else keys(h.left,queue,lo,hi);
	}
}
