package shz.core.st.tst;

import java.util.function.IntPredicate;
import java.util.function.ToIntFunction;

import shz.core.queue.a.IArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * 并发三向单词搜索树 {@link ConcurrentTST}
 */
public class ConcurrentITST extends ConcurrentTST<ConcurrentITST.Node> {
	private static final long serialVersionUID=5891452450857385085L;
	
	protected static final class Node extends ConcurrentTST.Node<Node> {
		private static final long serialVersionUID=1950137477928608179L;
		
		/** 节点数据 */
		public int val;
		
		/**
		 * 构造函数
		 * @param c char
		 */
		public Node(char c) {
			super(c);
		}
	}
	public static ConcurrentITST of() {
		return new ConcurrentITST();
	}
	//增
	/**
	 * 将数据添加至该符号表
	 * @param key 键
	 * @param val 值
	 */
	public final void put(char[] key,int val) {
		// The whole recursive insert runs under the write lock. root is reassigned because the
		// first insert creates it.
		acceptWrite(()->{
			root=put(root,key,val,0);
		});
	}
	/**
	 * 将数据添加至该符号表
	 * @param x     节点
	 * @param key   键
	 * @param val   值
	 * @param depth 深度
	 * @return node
	 */
	protected final Node put(Node x,char[] key,int val,int depth) {
		// Left and right links keep the same depth; only the middle link moves on to the next
		// character. An empty key fails here on key[0].
		if(x==null)x=new Node(key[depth]);
		// An equal character at the last index ends the key. Putting an existing key again
		// overwrites its value.
		if(key[depth]<x.c) x.left=put(x.left,key,val,depth);
	    else if(key[depth]>x.c) x.right=put(x.right,key,val,depth);
	    else if(depth<key.length-1) x.mid=put(x.mid,key,val,depth+1);
	    else {x.val=val; x.leaf=true;}
		return x;
	}
	//查
	/**
	 * (key[0:length] 若存在) 返回key[0:length]所对应的值
	 * @param key    键
	 * @param length 长度
	 * @return 值
	 */
	public final Integer get(char[] key,int length) {
		return applyRead(()->{
			// A node that is only a prefix of longer keys has leaf false and yields null rather
			// than its default 0.
			Node x=get(root,key,length); return x!=null&&x.leaf?x.val:null;
		});
	}
	/**
	 * (key 若存在) 返回key所对应的值
	 * @param key 键
	 * @return 值
	 */
	public final Integer get(char[] key) {
		return get(key,key.length);
	}
	/**
	 * 返回全部键值所构成的队列
	 * @return 队列
	 */
	public final IArrayQueue getAll() {
		return applyRead(()->{
			return get(root,false);
		});
	}
	/**
	 * 返回x所含子树的值
	 * @param x 根节点
	 * @param prefix 是否为前缀检索
	 * @return 队列
	 */
	protected final IArrayQueue get(Node x,boolean prefix) {
		IArrayQueue queue=IArrayQueue.of();
    if(x!=null) {
	    LLinkedStack<Node> stack=LLinkedStack.of();
	    // With prefix true only the middle subtree is walked. Left and right hold keys that differ
	    // at this character, and this node's own key equals the prefix, so both are left out.
	    if(x.mid!=null) stack.push(x.mid);//跳过本身关键字
	    if(!prefix) {
		    if(x.leaf) queue.offer(x.val);
		    if(x.left!=null) stack.push(x.left);
		    if(x.right!=null) stack.push(x.right);
	    }
	    // Values come out in stack order, not in sorted key order.
	    while(!stack.isEmpty()){
	    	Node pop=stack.pop();
	    	if(pop.leaf) queue.offer(pop.val);
	    	push(stack,pop);
	    }
    }
    return queue;
	}
	private void push(LLinkedStack<Node> stack,Node x) {
    if(x.left!=null) stack.push(x.left);
    if(x.mid!=null) stack.push(x.mid);
    if(x.right!=null) stack.push(x.right);
	}
	/**
	 * 返回所有起始于prefix的键所对应的值
	 * @param prefix 前缀
	 * @return 队列
	 */
	public final IArrayQueue getByPrefix(char[] prefix) {
		return applyRead(()->{
			// Only keys strictly longer than prefix are returned. An empty prefix on a non-empty
			// tree fails on key[0] in the lookup.
			return get(get(root,prefix,prefix.length),true); 
		});
	}
	/**
	 * 返回所有键值所对应的字符数组
	 * @param predicate 限定条件,null则为无限制
	 * @param limit     队列大小,<=0则为无限制
	 * @return 数组队列
	 */
	public final LArrayQueue<char[]> getChars(IntPredicate predicate,int limit) {
		return applyRead(()->{
			return getChars0(x->predicate==null||predicate.test(x.val),limit);
		});
	}
	//改
	/**
	 * 如果指定的键尚未与值关联，则尝试使用给出的映射函数计算值， 并将其输入到该符号表中
	 * @param key    键
	 * @param func   映射函数
	 * @return 值
	 */
	public final int computeIfAbsent(char[] key,ToIntFunction<char[]> func) {
		// Fast path under the read lock. The key is checked again under the write lock because
		// another writer can insert it between the two locks.
		Integer oldVal=get(key); if(oldVal!=null) return oldVal;
		return applyWrite(()->{
			Node x=get(root,key,key.length);
      if(x!=null&&x.leaf) return x.val;
      // func runs while the write lock is held, so readers and writers wait for it.
      int val=func.applyAsInt(key); root=put(root,key,val,0);
      return val;
    });
	}
}
