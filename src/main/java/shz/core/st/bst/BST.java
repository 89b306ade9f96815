/*
 * An ordered symbol table built on an unbalanced binary search tree whose nodes carry subtree
 * sizes. Keys are ordered by the given comparator, or by natural order when none is given. Each
 * public method delegates to a protected overload that takes a subtree root. Mutating overloads
 * are recursive, return the new subtree root for the caller to relink, and recompute size on the
 * way back up, so every size equals the node count below it. Read-only searches walk iteratively,
 * and the stored sizes let rank, selection and range counts finish along a single path.
 */
package shz.core.st.bst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import shz.core.NullHelp;

/**
 * 二叉树搜索树(不可变key)
 */
public class BST<K,V> implements Serializable {
	private static final long serialVersionUID = 5445734817334649101L;
	
	/**
	 * size counts this node plus all its descendants; it starts at 1 for a fresh leaf and is
	 * refreshed by each recursive put or delete that passes through the node.
	 */
	protected static class Node<K,V>{
		public K key;
		public V val;
		
		public Node<K, V> left;
		public Node<K, V> right;
		
		public int size = 1;
		
		public Node(K key, V val) {
			this.key = key;
			this.val = val;
		}
	}
	
	Node<K,V> root;
	final Comparator<? super K> comparator;
	
	/**
	 * The tree always starts with one node holding the given key and value, so it is non-empty
	 * until something is deleted. A null comparator is replaced by natural order, which throws
	 * ClassCastException at the first compare if K is not Comparable.
	 */
	@SuppressWarnings("unchecked")
	public BST(K key,V val,Comparator<? super K> comparator) {
		root = new Node<>(key, val);
		if(comparator==null)
			this.comparator = (Comparator<? super K>) Comparator.naturalOrder();
		else
			this.comparator = comparator;
		NullHelp.requireNonNull(this.comparator);
	}
	public BST(K key,V val) {
		this(key,val,null);
	}
	
	public final Comparator<? super K> comparator(){
		return comparator;
	}
	
	public final int size() {
		return size(root);
	}
	protected final int size(Node<K,V> x) {
		return x==null?0:x.size;
	}
	public final int sizeLe(K hi) {
		return sizeLe(root,hi);
	}
	/**
	 * Counts keys not greater than hi along one path: whenever hi is at or right of x.key, x and
	 * its whole left subtree qualify, so only the right side still needs checking. Example: keys
	 * 2,4,6 with root 4 and hi=5 add 1+1 at node 4, then step to 6, go left to null, and return 2.
	 */
	protected final int sizeLe(Node<K,V> x,K hi) {
		int res = 0;
		while(x!=null) {
			if(comparator.compare(hi, x.key)<0)
				x = x.left;
			else {
				res+=1+size(x.left);
				x = x.right;
			}
		}
		return res;
	}
	public final int sizeGe(K lo) {
		return sizeGe(root,lo);
	}
	/**
	 * Mirror of sizeLe: a node at or after lo adds itself plus its right subtree, then the walk
	 * continues left.
	 */
	protected final int sizeGe(Node<K,V> x,K lo) {
		int res = 0;
		while(x!=null) {
			if(comparator.compare(lo, x.key)>0)
				x = x.right;
			else {
				res+=1+size(x.right);
				x = x.left;
			}
		}
		return res;
	}
	public final int size(K lo,K hi) {
		if(comparator.compare(lo, hi)>0)throw new IllegalArgumentException();
		return size(root,lo,hi);
	}
	/**
	 * Descends to the first node whose key lies in [lo,hi]. Below this split node every left key
	 * is at most hi and every right key is at least lo, so the count is sizeGe of the left, plus
	 * 1, plus sizeLe of the right. When lo equals the key, no left key can reach lo, so only the
	 * right side is counted.
	 */
	protected final int size(Node<K,V> x,K lo,K hi) {
		int res = 0;
		while(x!=null) {
			int cmpLo = comparator.compare(lo, x.key);
			if(cmpLo>0)
				x = x.right;
			else if(cmpLo==0) {
				res+=1+sizeLe(x.right,hi);
				break;
			}else {
				if(comparator.compare(hi, x.key)>=0) {
					res+=sizeGe(x.left,lo)+1+sizeLe(x.right,hi);
					break;
				}else
					x = x.left;
			}
		}
		return res;
	}
	
	public final boolean isEmpty() {
		return size()==0;
	}
	/**
	 * True only when exactly one key remains.
	 */
	public final boolean isLeaf() {
		return size()==1;
	}	
	
	public final void put(K key,V val) {
		root = put(root,key,val);
	}
	/**
	 * An equal key replaces the value in place without adding a node. Size is recomputed on every
	 * node along the path, since any new node sits below each of them.
	 */
	protected final Node<K,V> put(Node<K,V> x,K key,V val) {
		if(x==null)
			return new Node<>(key, val);
		
		int cmp = comparator.compare(key , x.key);
		if(cmp<0)
			x.left = put(x.left, key, val);
		else if(cmp>0)
			x.right = put(x.right, key, val);
		else
			x.val = val;
		
		x.size = size(x.left)+size(x.right)+1;
		return x;
	} 
	
	public final V get(K key) {
		Node<K,V> x = get(root,key);
		return x==null?null:x.val;
	}
	/**
	 * Returns the node rather than the value, so null means absent; through get(K), a stored null
	 * value looks the same as a missing key.
	 */
	protected final  Node<K,V> get(Node<K,V> x,K key) {
		while(x!=null) {
			int cmp = comparator.compare(key, x.key);
			if(cmp==0)
				break;
			x = cmp<0?x.left:x.right;
		}
		return x;
	} 
	
	public final K min() {
		return root==null?null:min(root).key;
	}
	/**
	 * x must be non-null; the public min and max check root first.
	 */
	protected final Node<K,V> min(Node<K,V> x) {
		Node<K,V> l;
		while((l= x.left)!=null) x = l;
		return x;
	}
	public final K max() {
		return root==null?null:max(root).key;
	}
	protected final Node<K,V> max(Node<K,V> x) {
		Node<K,V> r;
		while((r= x.right)!=null) x = r;
		return x;
	}
	
	public final int depth() {
		return depth(root);
	}
	/**
	 * An empty tree has depth 0 and a single node has depth 1. Recursion depth equals tree height,
	 * which grows to size under sorted insertions because nothing rebalances the tree.
	 */
	protected final int depth(Node<K,V> x) {
		if(x == null)
			return 0;
		return Math.max(depth(x.left), depth(x.right))+1;
	}
	
	public final K floor(K key) {
		Node<K,V> x = floor(root,key);
		return x==null?null:x.key;
	}
	/**
	 * Largest key not above key: each node passed on a right turn is a smaller candidate, and the
	 * last one kept is the closest. Returns null when every key exceeds key.
	 */
	protected final Node<K,V> floor(Node<K,V> x,K key){
		Node<K,V> res = null;
		while(x!=null) {
			int cmp = comparator.compare(key, x.key);
			if(cmp == 0) {
				res = x;
				break;
			}else if(cmp<0)
				x = x.left;
			else {
				res = x;
				x = x.right;
			}
		}
		return res;
	} 
	
	public final K ceil(K key) {
		Node<K,V> x = ceil(root,key);
		return x==null?null:x.key;
	}
	/**
	 * Mirror of floor: candidates are recorded on left turns, and the result is null when every
	 * key is smaller.
	 */
	protected final Node<K,V> ceil(Node<K,V> x,K key){
		Node<K,V> res = null;
		while(x!=null) {
			int cmp = comparator.compare(key, x.key);
			if(cmp == 0) {
				res = x;
				break;
			}else if(cmp>0)
				x = x.right;
			else {
				res = x;
				x = x.left;
			}
		}
		return res;
	} 
	
	public final K select(int k) {
		if(k<1)throw new IllegalArgumentException();
		Node<K,V> x = select(root,k);
		return x==null?null:x.key;
	}	
	/**
	 * k is a 1-based rank, and k0 is k's position relative to x, where 0 means x itself. Example:
	 * with a left subtree of size 3, k=5 gives k0=1, so the search continues for rank 1 in the
	 * right subtree. A k above size runs off to null.
	 */
	protected final  Node<K,V> select(Node<K,V> x,int k) {
		while(x!=null) {
			int k0 = k-size(x.left)-1;
			if(k0 == 0)
				break;
			
			if(k0<0)
				x = x.left;
			else {
				x = x.right;
				k = k0;
			}
		}
		return x;
	} 

	public final void deleteMin() {
		if(root == null)
			return;
		root = deleteMin(root);
	}
	/**
	 * The leftmost node is replaced by its right child, and each size along the path shrinks by
	 * one.
	 */
	protected final Node<K,V> deleteMin(Node<K,V> x) {
		if(x.left==null)
			return x.right;
		
		x.left = deleteMin(x.left);
		
		x.size = size(x.left)+size(x.right)+1;
		return x;
	} 
	
	public final void deleteMax() {
		if(root == null)
			return;
		root = deleteMax(root);
	}
	protected final Node<K,V> deleteMax(Node<K,V> x) {
		if(x.right==null)
			return x.left;
		
		x.right = deleteMax(x.right);
		
		x.size = size(x.left)+size(x.right)+1;
		return x;
	} 
	
	public final void delete(K key) {
		root = delete(root,key);
	}
	/**
	 * An absent key leaves the tree unchanged. A node with two children is replaced by its
	 * successor, the minimum of the right subtree, which must be read before deleteMin unlinks it.
	 */
	protected final Node<K,V> delete(Node<K,V> x,K key){
		if(x==null)
			return null;
		
		int cmp = comparator.compare(key, x.key);
		if(cmp<0)
			x.left = delete(x.left, key);
		else if(cmp>0)
			x.right = delete(x.right, key);
		else {
			if(x.left==null)
				return x.right;
			if(x.right==null)
				return x.left;
			
			Node<K,V> t = x;
			x = min(t.right);
			//先从右子树摘下后继节点,再接上左子树
			x.right = deleteMin(t.right);
			x.left = t.left;
		}
		
		x.size = size(x.left)+size(x.right)+1;
		return x;
	} 
	
	//中序遍历,按key升序
	public final List<K> keys() {
		// Presized to the node count, since every key is added.
		List<K> list = new ArrayList<>(size(root));
		
		keys(root,list);
		return list;
	}
	protected final void keys(Node<K,V> x,List<K> list){
		if(x==null)
			return;
		
		keys(x.left,list);
		list.add(x.key);
		keys(x.right,list);
	}
	public final List<K> keysLe(K hi){
		List<K> queue = new LinkedList<>();
		keysLe(root, queue, hi);
		return queue;
	}
	/**
	 * Every key in x.left is below x.key, so when hi is at or beyond x.key the whole left subtree
	 * is copied in order before x. Otherwise only the left subtree can hold matches. The output
	 * stays ascending.
	 */
	protected final void keysLe(Node<K,V> x,List<K> queue,K hi) {
		if(x==null)return;
		
		int cmp = comparator.compare(hi, x.key);
		if(cmp<0) {
			keysLe(x.left, queue, hi); //left's lo=null
		}else {
			keys(x.left, queue);
			queue.add(x.key);
			keysLe(x.right, queue, hi);
		}
	}
	public final List<K> keysGe(K lo){
		List<K> queue = new LinkedList<>();
		keysGe(root, queue, lo);
		return queue;
	}
	protected final void keysGe(Node<K,V> x,List<K> queue,K lo) {
		if(x==null)return;
		
		int cmp = comparator.compare(lo, x.key);
		if(cmp>0) {
			keysGe(x.right, queue, lo); //right's hi=null
		}else {
			keysGe(x.left, queue, lo);
			queue.add(x.key);
			keys(x.right, queue);
		}
	}
	public final List<K> keys(K lo,K hi){
		if(comparator.compare(lo, hi)>0)throw new IllegalArgumentException();
		List<K> queue = new LinkedList<>();
		keys(root, queue, lo, hi);
		return queue;
	}
	/**
	 * Uses the same split-node descent as size(x,lo,hi), but collects the keys in ascending order
	 * instead of counting them.
	 */
	protected final void keys(Node<K,V> x,List<K> queue,K lo,K hi) {
		if(x==null)return;
		
		int cmpLo = comparator.compare(lo, x.key);
		if(cmpLo>0) {
			keys(x.right, queue, lo, hi);
		}else if(cmpLo == 0) {
			queue.add(x.key);
			keysLe(x.right, queue, hi);
		}else {
			if(comparator.compare(hi, x.key)>=0) {
				keysGe(x.left, queue, lo);
				queue.add(x.key);
				keysLe(x.right, queue, hi);
			}else
				keys(x.left, queue, lo, hi);
		}
	}
}
