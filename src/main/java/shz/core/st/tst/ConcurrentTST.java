package shz.core.st.tst;

import java.io.Serializable;
import java.util.function.Predicate;

import shz.core.lock.ReadWriteLockHolder;
import shz.core.queue.a.CArrayQueue;
import shz.core.queue.a.LArrayQueue;

/**
 * 三向单词搜索树,并发实现
 * @param <T> 节点类型
 */
public abstract class ConcurrentTST<T extends ConcurrentTST.Node<T>> extends ReadWriteLockHolder implements Serializable {
	private static final long serialVersionUID=-6447569099328329185L;
	
	/**
	 * Null until the first put. Every lookup and traversal starts here.
	 */
	protected T root;
	
	protected static abstract class Node<T extends Node<T>> implements Serializable 
	{
		private static final long serialVersionUID=5939573355201957055L;
		
		/** 结点字符 */
		public char c;
		/** 左子节点 */
		public T left;
		
		public T mid;
		
		public T right;
		/** 是否为某个键的末位字符 */
		public boolean leaf;
		/** 
		 * 构造函数
		 * @param c char
		 */
		protected Node(char c) {
			this.c=c;
		}
	}
	/**
	 * 返回key[0:length]所对应的结点 若存在的话 ,否则返回空
	 * @param x      根结点
	 * @param key    键
	 * @param depth  当前深度
	 * @param length 末位字符的下标
	 * @return 若存在的话返回，否则返回空
	 */
	private T get(T x,char[] key,int depth,int length) {
		// depth counts matched characters and length is the index of the last one. Left and right
		// keep depth because a mismatch consumes no character.
		if(x==null)return null;
		if(key[depth]<x.c) return get(x.left,key,depth,length);
	    else if(key[depth]>x.c) return get(x.right,key,depth,length);
	    else if(depth<length)return get(x.mid,key,depth+1,length);
	    else return x;
	}
	/**
	 * length is a count: length 3 matches key[0..2]. key must hold at least length characters.
	 */
	protected final T get(T x,char[] key,int length) {
		return get(x,key,0,length-1);
	}
	/**
	 * 删除key所对应的值
	 * @param key 键
	 * @apiNote 删除的字符，不一定真正被删除
	 */
	public final void delete(char[] key) {
		acceptWrite(()->{
			// Clearing leaf removes the key; the node stays, as other keys may pass through it.
			T x=get(root,key,key.length);
			if(x!=null)x.leaf=false;
		});
	}
	/**
	  * 返回所有键值所对应的字符数组
	  * @param predicate 限定条件
	  * @param limit     队列大小,<=0则为无限制
	  * @return 集合
	  */
	protected final LArrayQueue<char[]> getChars0(Predicate<T> predicate,int limit) {
		LArrayQueue<char[]> result=LArrayQueue.of();
		CArrayQueue key=CArrayQueue.of();
		getChars0(result,key,root,predicate,limit);
		return result; 
	}
	private void getChars0(LArrayQueue<char[]> result,CArrayQueue key,T x,Predicate<T> predicate,int limit) {
		// The limit is tested before a node can add a key, and each call adds at most one, so the
		// result never exceeds limit.
		if(x==null||(limit>0&&result.size()>=limit)) return;
		// A node is emitted before its left subtree, so results are not in sorted order.
		if(x.leaf&&predicate.test(x)) {
			char[] chars=new char[key.size()+1];
			java.lang.System.arraycopy(key.toArray(),0,chars,0,key.size()); chars[key.size()]=x.c;
			result.offer(chars);
		}
		if(x.left!=null) getChars0(result,key,x.left,predicate,limit);
		// Only descending mid consumes a character, so only it pushes x.c onto the path and
		// removes it afterwards. Example: 'a' with leaf 'b' below mid yields {'a','b'}.
		if(x.mid!=null) {key.offer(x.c); getChars0(result,key,x.mid,predicate,limit); key.removeTail();}
		if(x.right!=null) getChars0(result,key,x.right,predicate,limit);
	}
}
