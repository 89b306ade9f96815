package shz.core.st.bst.jxx;

import shz.core.function.LongToShortFunction;

public class ConcurrentJSRedBlackBST extends ConcurrentJXXRedBlackBST<ConcurrentJSRedBlackBST.Node> {
	private static final long serialVersionUID = 5576708931810649718L;
	
	protected static final class Node extends ConcurrentJXXRedBlackBST.Node<Node> {
		private static final long serialVersionUID = 6198646037771751576L;
		
		public short val;
		
		public Node(long key, short val, boolean red) {
			super(key,red);
			this.val = val;
		}
		
		public Node(long key, short val) { this(key,val,true); }
	}
	
	protected ConcurrentJSRedBlackBST(long key,short val) {
		super(new Node(key,val,false));
	}
	
	public static ConcurrentJSRedBlackBST of(long key,short val) { return new ConcurrentJSRedBlackBST(key,val); }
	/**
	 * The single-argument factory stores zero as the root's value.
	 */
	public static ConcurrentJSRedBlackBST of(long key) { return of(key,(short)0); }
	
	public final void put(long key,short val) {
		acceptWrite(()->{
			root = put(root,key,val);
			root.red = false;
		});
	}
	
	protected final Node put(Node h,long key,short val) {
		if(h == null) return new Node(key,val);
		if(key < h.key) h.left = put(h.left,key,val);
		else if(key > h.key) h.right = put(h.right,key,val);
		else h.val = val;
		if(isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if(isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if(isRed(h.left) && isRed(h.right)) flipColors(h);
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}
	
	public final Short get(long key) {
		return applyRead(()->{
			Node h = get(root,key);
			return h == null ? null : h.val;
		});
	}
	
	protected final Node get(Node h,long key) {
		while(h != null && key != h.key) h = (key < h.key) ? h.left : h.right;
		return h;
	}
	
	public final void delete(long key) {
		acceptWrite(()->{
			if(root == null) return;
			if(get(root,key) == null) return;
			if(!isRed(root.left) && !isRed(root.right)) root.red = true;
			root = delete(root,key);
			if(root == null) return;
			if(!isEmpty()) root.red = false;
		});
	}
	
	protected final Node delete(Node h,long key) {
		if(key < h.key) {
			if(!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
			h.left = delete(h.left,key);
		} else {
			// After any red left link has been rotated right, a matching node with no right child
			// is removed by returning null in its place.
			if(isRed(h.left)) h = rotateRight(h);
			if(key == h.key && h.right == null) return null;
			if(!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
			if(key == h.key) {
				Node min = min(h.right);
				h.val = get(h.right,min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right,key);
		}
		return balance(h);
	}
	
	/**
	 * Uses the same check-then-recheck order as the other typed trees. A stored value is returned
	 * unboxed, and func is called only when the lookup inside applyWrite still finds no node.
	 */
	public final short computeIfAbsent(long key,LongToShortFunction func) {
		Short oldVal = get(key);
		if(oldVal != null) return oldVal;
		return applyWrite(()->{
			Node h = get(root,key);
			if(h != null) return h.val;
			short val = func.applyAsShort(key);
			root = put(root,key,val);
			root.red = false;
			return val;
		});
	}
}
