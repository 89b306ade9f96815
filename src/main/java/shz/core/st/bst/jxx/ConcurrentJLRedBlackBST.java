package shz.core.st.bst.jxx;

import java.util.function.LongFunction;

public class ConcurrentJLRedBlackBST<V> extends ConcurrentJXXRedBlackBST<ConcurrentJLRedBlackBST.Node<V>> {
	private static final long serialVersionUID = -6702851583069530410L;
	
	protected static final class Node<V> extends ConcurrentJXXRedBlackBST.Node<Node<V>> {
		private static final long serialVersionUID = -3671058908431070588L;
		
		public V val;
		
		public Node(long key, V val, boolean red) {
			super(key,red);
			this.val = val;
		}
		
		public Node(long key, V val) { this(key,val,true); }
	}
	
	protected ConcurrentJLRedBlackBST(long key,V val) {
		super(new Node<>(key,val,false));
	}
	
	public static <V> ConcurrentJLRedBlackBST<V> of(long key,V val) { return new ConcurrentJLRedBlackBST<>(key,val); }
	public static <V> ConcurrentJLRedBlackBST<V> of(long key) { return of(key,null); }
	
	public final void put(long key,V val) {
		acceptWrite(()->{
			root = put(root,key,val);
			root.red = false;
		});
	}
	
	protected final Node<V> put(Node<V> h,long key,V val) {
		if(h == null) return new Node<>(key,val);
		if(key < h.key) h.left = put(h.left,key,val);
		else if(key > h.key) h.right = put(h.right,key,val);
		else h.val = val;
		if(isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
		if(isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
		if(isRed(h.left) && isRed(h.right)) flipColors(h);
		h.size = size(h.left) + size(h.right) + 1;
		return h;
	}
	
	public final V get(long key) {
		return applyRead(()->{
			Node<V> h = get(root,key);
			return h == null ? null : h.val;
		});
	}
	
	protected final Node<V> get(Node<V> h,long key) {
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
	
	/**
	 * Deletes from the top down. Before entering a child, it makes sure that child or the child's
	 * left link is red, borrowing one through moveRedLeft or moveRedRight, so the node finally
	 * removed is never a lone black node. On the way back up, balance restores the left-leaning
	 * shape.
	 */
	protected final Node<V> delete(Node<V> h,long key) {
		if(key < h.key) {
			if(!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
			h.left = delete(h.left,key);
		} else {
			if(isRed(h.left)) h = rotateRight(h);
			if(key == h.key && h.right == null) return null;
			if(!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);
			if(key == h.key) {
				Node<V> min = min(h.right);
				h.val = get(h.right,min.key).val;
				h.key = min.key;
				h.right = deleteMin(h.right);
			} else h.right = delete(h.right,key);
		}
		return balance(h);
	}
	
	/**
	 * Returns a non-null value found by a plain get right away. Otherwise it looks the key up
	 * again inside applyWrite, so func runs only if the key is still missing there. A key stored
	 * with null passes the first check, and the second lookup returns that null without calling
	 * func.
	 */
	public final V computeIfAbsent(long key,LongFunction<V> func) {
		V oldVal = get(key);
		if(oldVal != null) return oldVal;
		return applyWrite(()->{
			Node<V> h = get(root,key);
			if(h != null) return h.val;
			V val = func.apply(key);
			root = put(root,key,val);
			root.red = false;
			return val;
		});
	}
}
