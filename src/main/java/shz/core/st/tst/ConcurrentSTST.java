package shz.core.st.tst;

import shz.core.function.ShortPredicate;
import shz.core.function.ToShortFunction;
import shz.core.queue.a.LArrayQueue;
import shz.core.queue.a.SArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * 并发三向单词搜索树 {@link ConcurrentTST}
 */
public class ConcurrentSTST extends ConcurrentTST<ConcurrentSTST.Node> {
	private static final long serialVersionUID=8911932256877424138L;
	
	protected static final class Node extends ConcurrentTST.Node<Node> {
		private static final long serialVersionUID=-1455630129474976763L;
		
		/** 节点数据 */
		public short val;
		
		/**
		 * 构造函数
		 * @param c char
		 */
		public Node(char c) {
			super(c);
		}
	}
	public static ConcurrentSTST of() {
		return new ConcurrentSTST();
	}
	//增
	/**
	 * 将数据添加至该符号表
	 * @param key 键
	 * @param val 值
	 */
	public final void put(char[] key,short val) {
		// The whole insert holds the write lock. root is reassigned because the first insert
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
	protected final Node put(Node x,char[] key,short val,int depth) {
		// Left and right keep the depth; a match moves down mid to the next character. An empty
		// key fails on key[0].
		if(x==null)x=new Node(key[depth]);
		// A match at the last index ends the key; putting the same key again overwrites the value.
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
	public final Short get(char[] key,int length) {
		return applyRead(()->{
			// A node that only lies on the path of longer keys has leaf false, so null is returned
			// rather than the default 0.
			Node x=get(root,key,length); return x!=null&&x.leaf?x.val:null;
		});
	}
	/**
	 * (key 若存在) 返回key所对应的值
	 * @param key 键
	 * @return 值
	 */
	public final Short get(char[] key) {
		return get(key,key.length);
	}
	/**
	 * 返回全部键值所构成的队列
	 * @return 队列
	 */
	public final SArrayQueue getAll() {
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
	protected final SArrayQueue get(Node x,boolean prefix) {
		SArrayQueue queue=SArrayQueue.of();
    if(x!=null) {
	    LLinkedStack<Node> stack=LLinkedStack.of();
	    // For a prefix search only mid is walked. Siblings differ at this character and the node's
	    // own key equals the prefix, so both are excluded.
	    if(x.mid!=null) stack.push(x.mid);//跳过本身关键字
	    if(!prefix) {
		    if(x.leaf) queue.offer(x.val);
		    if(x.left!=null) stack.push(x.left);
		    if(x.right!=null) stack.push(x.right);
	    }
	    // Stack-driven traversal, so values do not come out in sorted key order.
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
	public final SArrayQueue getByPrefix(char[] prefix) {
		return applyRead(()->{
			// Keys equal to prefix are not included. An empty prefix on a non-empty tree fails on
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
	public final LArrayQueue<char[]> getChars(ShortPredicate predicate,int limit) {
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
	public final short computeIfAbsent(char[] key,ToShortFunction<char[]> func) {
		// Read-locked fast path. The key is rechecked under the write lock because another writer
		// may add it in between.
		Short oldVal=get(key); if(oldVal!=null) return oldVal;
		return applyWrite(()->{
			Node x=get(root,key,key.length);
      if(x!=null&&x.leaf) return x.val;
      // func is evaluated while the write lock is held, so it blocks readers and writers.
      short val=func.applyAsShort(key); root=put(root,key,val,0);
      return val;
    });
	}
}
