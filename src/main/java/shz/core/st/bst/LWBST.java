/*
 * Merges several sources through an array of current heads, one per source, always picking the
 * smallest by the comparator; null entries count as exhausted and lose to any element. The tree
 * array holds indexes into leaf and is built once in the constructor. The offer callback writes a
 * replacement into the current winner's slot and repairs only the path above it. sort repeatedly
 * emits the winner and pulls that slot's next element from its own supplier. The leaf array passed
 * in is kept and overwritten in place.
 */
package shz.core.st.bst;

import java.io.Serializable;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Supplier;

import shz.core.NullHelp;

/**
 * 胜者树/败者树
 */
public final class LWBST<E> implements Serializable{
	private static final long serialVersionUID = 616634178588700403L;
	
	@FunctionalInterface
	public static interface Offer<E> extends Consumer<E>,Serializable{}
	
	/**
	 * Each slot must already hold its source's first element before sort; tree[0] indexes the
	 * current smallest.
	 */
	final E[] leaf;
	final Comparator<? super E> comparator;
	final int[] tree;
	final Offer<E> offer;
	
	
	
	public LWBST(E[] leaf,Comparator<? super E> comparator,boolean win) {
		super();
		NullHelp.requireNonEmpty(leaf);
		NullHelp.requireNonNull(comparator);
		this.leaf = leaf;
		this.comparator = comparator;
		this.tree = getTree(win);
		this.offer = getOffer(win);
	}
	public LWBST(E[] leaf,Comparator<? super E> comparator) {
		this(leaf,comparator,true);
	}
	
	/**
	 * With win true, 2n slots are laid out with leaf i at n+i; internal nodes 1..n-1 hold the
	 * loser of their match and tree[0] holds the overall winner. Otherwise 2n-1 slots hold leaf i
	 * at n-1+i, the children of p sit at 2p+1 and 2p+2, and every internal node holds its
	 * subtree's winner, with the root at 0.
	 */
	private int[] getTree(boolean win) {
		int[] tree;
		if(win) {
			//输家
			tree = new int[leaf.length<<1];
			
			for (int i = 0; i < leaf.length; i++) {
				tree[leaf.length+i] = i;
			}
			
			tree[0] = leaf.length>1?postVisit1(tree,1):0;
		}else {
			//赢家也是最小的
			tree = new int[(leaf.length<<1)-1];
			
			for (int i = 0; i < leaf.length; i++) {
				tree[leaf.length-1+i] = i;
			}
			
			if(leaf.length>1)
				postVisit0(tree,0);
		}
		return tree;
	}
	/**
	 * Returns the winner index of subtree i and stores the loser in tree[i]. A child position
	 * below n is internal and recursed into; otherwise its leaf index is read directly. Ties make
	 * the right child the winner.
	 */
	private int postVisit1(int[] tree, int i) {
		int left = i<<1;
		int lwinner = -1;
		int rwinner = -1;
		
		if(left<leaf.length) {
			lwinner = postVisit1(tree,left);
		}
		
		if(left<leaf.length-1) {
			rwinner = postVisit1(tree,left+1);
		}
		
		int li = lwinner<0?tree[i<<1]:lwinner;
		int ri = rwinner<0?tree[(i<<1)+1]:rwinner;
		
		if(leaf[li]==null) {
			tree[i] = li;
			return ri;
		}
		if(leaf[ri]==null) {
			tree[i] = ri;
			return li;
		}
		
		if(comparator.compare(leaf[li], leaf[ri])<0) {
			tree[i] = ri;
			return li;
		}
		tree[i] = li;
		return ri;
	}
	/**
	 * Ties go to ri; when both leaves are null, tree[i] is left as it was.
	 */
	private void postVisit0(int[] tree, int i) {
		int left = (i<<1)+1;
		
		if(left<leaf.length-1) {
			postVisit0(tree,left);
		}
		
		if(left<leaf.length-2) {
			postVisit0(tree,left+1);
		}
		
		int li = tree[(i<<1) + 1];
		int ri = tree[(i<<1) + 2];
		if(leaf[li]!=null) {
			tree[i] = leaf[ri]!=null&&comparator.compare(leaf[li], leaf[ri])>=0?ri:li;
		}else {
			if(leaf[ri]!=null)
				tree[i] = ri;
		}
	}
	
	private Offer<E> getOffer(boolean win) {
		if(win) {
			return (e)->{
				leaf[tree[0]] = e;
				// Replays only the matches from leaf position tree[0]+n up to node 1, swapping
				// whenever the stored loser beats the climbing winner.
				int parent = (tree[0]+leaf.length)>>1;
				int winner = tree[0];
				while(parent>0) {
					if(leaf[tree[parent]]!=null&&(leaf[winner]==null||comparator.compare(leaf[winner], leaf[tree[parent]])>0)) {
						int loser = tree[parent];
						tree[parent] = winner;
						winner = loser;
					}
					parent = parent>>1;
				}
				
				tree[0] = winner;
			};
		}else {
			return (e)->{
				leaf[tree[0]] = e;
				// The parent of position n-1+i is (n+i-2)>>1. After the root, (0-1)>>1 stays -1 by
				// arithmetic shift, which ends the loop.
				int parent = (tree[0]+leaf.length-2)>>1;
				while(parent>=0) {
					int li = tree[(parent<<1) + 1];
					int ri = tree[(parent<<1) + 2];
					if(leaf[li]!=null) {
						tree[parent] = leaf[ri]!=null&&comparator.compare(leaf[li], leaf[ri])>=0?ri:li;
					}else {
						if(leaf[ri]!=null)
							tree[parent] = ri;
					}
					
					parent = (parent-1)>>1;
				}
			};
		}
	}
	
	public Comparator<? super E> comparator(){
		return comparator;
	}
	
	public static <E> LWBST<E> of(E[] leaf,Comparator<? super E> comparator,boolean win){
		return new LWBST<>(leaf, comparator, win);
	}
	public static <E> LWBST<E> of(E[] leaf,Comparator<? super E> comparator){
		return new LWBST<>(leaf, comparator);
	}
	
	/**
	 * Stops once the winner is null, which happens only when every slot is null; a supplier
	 * returning null retires its slot.
	 */
	public void sort(Supplier<? extends E>[] sources,Consumer<? super E> consumer) {
		if(sources.length!=leaf.length)
			throw new IllegalArgumentException();
		while(leaf[tree[0]]!=null) {
			consumer.accept(leaf[tree[0]]);
			offer.accept(sources[tree[0]].get());
		}
	}
}
