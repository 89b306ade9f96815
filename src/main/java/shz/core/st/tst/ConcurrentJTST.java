package shz.core.st.tst;

import java.util.function.LongPredicate;
import java.util.function.ToLongFunction;

import shz.core.queue.a.JArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * 并发三向单词搜索树 {@link ConcurrentTST}
 */
public class ConcurrentJTST extends ConcurrentTST<ConcurrentJTST.Node> {
	private static final long serialVersionUID=-4453967338703803983L;
	
	protected static final class Node extends ConcurrentTST.Node<Node> {
		private static final long serialVersionUID=6707152454767911504L;
		
		/** 节点数据 */
		public long val;
		
		/**
		 * 构造函数
		 * @param c char
		 */
		public Node(char c) {
			super(c);
		}
	}
	public static ConcurrentJTST of() {
		return new ConcurrentJTST();
	}
	//增
	/**
	 * 将数据添加至该符号表
	 * @param key 键
	 * @param val 值
	 */
	public final void put(char[] key,long val) {
		// Insert runs entirely under the write lock; root is reassigned since the first insert
		// creates it.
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
	protected final Node put(Node x,char[] key,long val,int depth) {
		// A mismatch follows left or right at the same depth; only a match follows mid to depth+1.
		// An empty key fails on key[0].
		if(x==null)x=new Node(key[depth]);
		// Reaching the last index on a match ends the key, and an existing value is replaced.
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
	public final Long get(char[] key,int length) {
		return applyRead(()->{
			// Returns null both when the path is missing and when it ends on a non-leaf node, so
			// an unset 0L is never returned.
			Node x=get(root,key,length); return x!=null&&x.leaf?x.val:null;
		});
	}
	/**
	 * (key 若存在) 返回key所对应的值
	 * @param key 键
	 * @return 值
	 */
	public final Long get(char[] key) {
		return get(key,key.length);
	}
	/**
	 * 返回全部键值所构成的队列
	 * @return 队列
	 */
	public final JArrayQueue getAll() {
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
	protected final JArrayQueue get(Node x,boolean prefix) {
		JArrayQueue queue=JArrayQueue.of();
    if(x!=null) {
	    LLinkedStack<Node> stack=LLinkedStack.of();
	    // For a prefix search only mid is followed. Siblings differ at this character and this
	    // node's own key equals the prefix, so both are skipped.
	    if(x.mid!=null) stack.push(x.mid);//跳过本身关键字
	    if(!prefix) {
		    if(x.leaf) queue.offer(x.val);
		    if(x.left!=null) stack.push(x.left);
		    if(x.right!=null) stack.push(x.right);
	    }
	    // Iterative traversal; the output order follows the stack and is not sorted.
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
	public final JArrayQueue getByPrefix(char[] prefix) {
		return applyRead(()->{
			// Keys equal to prefix are excluded. An empty prefix on a non-empty tree fails on
			// key[0].
			return get(get(root,prefix,prefix.length),true); 
		});
	}
	/**
	 * 返回所有键值所对应的字符数组
	 * @param predicate 限定条件,null则为无限制
	 * @param limit     队列大小,<=0则为无限制
	 * @return 数组队列
	 */
	public final LArrayQueue<char[]> getChars(LongPredicate predicate,int limit) {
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
	public final long computeIfAbsent(char[] key,ToLongFunction<char[]> func) {
		// Read-locked check first, then a write-locked recheck, because another thread can insert
		// the key between them.
		Long oldVal=get(key); if(oldVal!=null) return oldVal;
		return applyWrite(()->{
			Node x=get(root,key,key.length);
      if(x!=null&&x.leaf) return x.val;
      // func is called while holding the write lock, so all readers and writers wait on it.
      long val=func.applyAsLong(key); root=put(root,key,val,0);
      return val;
    });
	}
}
