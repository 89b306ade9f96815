package shz.core.st.tst;

import java.util.function.Function;
import java.util.function.Predicate;

import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * 并发三向单词搜索树 {@link ConcurrentTST}
 * @param <E> 数据类型
 */
public class ConcurrentLTST<E> extends ConcurrentTST<ConcurrentLTST.Node<E>> {
	private static final long serialVersionUID=5977822155220291816L;
	
	protected static final class Node<E> extends ConcurrentTST.Node<Node<E>> {
		private static final long serialVersionUID=-8324094585925954581L;
		
		/** 节点数据 */
		public E val;
		
		/**
		 * 构造函数
		 * @param c char
		 */
		public Node(char c) {
			super(c);
		}
	}
	public static <E> ConcurrentLTST<E> of() {
		return new ConcurrentLTST<>();
	}
	//增
	/**
	 * 将数据添加至该符号表
	 * @param key 键
	 * @param val 值
	 * @hidden
	 */
	public final void put(char[] key,E val) {
		// The full insert is done under the write lock; root is reassigned because the first
		// insert creates it.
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
	 * @hidden
	 */
	protected final Node<E> put(Node<E> x,char[] key,E val,int depth) {
		// Only the middle link advances depth; left and right compare the same character again. An
		// empty key fails on key[0].
		if(x==null)x=new Node<E>(key[depth]);
		// A match at the last index ends the key and replaces any earlier value, null included.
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
	 * @hidden
	 */
	public final E get(char[] key,int length) {
		return applyRead(()->{
			// A non-leaf node on the path yields null, just as a missing key does.
			Node<E> x=get(root,key,length); return x!=null&&x.leaf?x.val:null;
		});
	}
	/**
	 * (key 若存在) 返回key所对应的值
	 * @param key 键
	 * @return 值
	 * @hidden
	 */
	public final E get(char[] key) {
		return get(key,key.length);
	}
	/**
	 * 返回全部键值所构成的队列
	 * @return 队列
	 */
	public final LArrayQueue<E> getAll() {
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
	protected final LArrayQueue<E> get(Node<E> x,boolean prefix) {
		LArrayQueue<E> queue=LArrayQueue.of();
    if(x!=null) {
	    LLinkedStack<Node<E>> stack=LLinkedStack.of();
	    // A prefix search follows only mid. Left and right differ at this character and this
	    // node's key equals the prefix, so all three are skipped.
	    if(x.mid!=null) stack.push(x.mid);//跳过本身关键字
	    if(!prefix) {
		    if(x.leaf) queue.offer(x.val);
		    if(x.left!=null) stack.push(x.left);
		    if(x.right!=null) stack.push(x.right);
	    }
	    // Values leave in stack order, not in sorted key order.
	    while(!stack.isEmpty()){
	    	Node<E> pop=stack.pop();
	    	if(pop.leaf) queue.offer(pop.val);
	    	push(stack,pop);
	    }
    }
    return queue;
	}
	private void push(LLinkedStack<Node<E>> stack,Node<E> x) {
    if(x.left!=null) stack.push(x.left);
    if(x.mid!=null) stack.push(x.mid);
    if(x.right!=null) stack.push(x.right);
	}
	/**
	 * 返回所有起始于prefix的键所对应的值
	 * @param prefix 前缀
	 * @return 队列
	 */
	public final LArrayQueue<E> getByPrefix(char[] prefix) {
		return applyRead(()->{
			// Only keys longer than prefix are returned. An empty prefix on a non-empty tree fails
			// on key[0].
			return get(get(root,prefix,prefix.length),true); 
		});
	}
	/**
	 * 返回所有键值所对应的字符数组
	 * @apiNote 
	 *       如果predicate==null则忽略其限制
	 * @param predicate 限定条件
	 * @param limit     队列大小, <=0 则为无限制
	 * @return 数组队列
	 */
	public final LArrayQueue<char[]> getChars(Predicate<E> predicate,int limit) {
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
	 * @hidden
	 */
	public final E computeIfAbsent(char[] key,Function<char[],E> func) {
		// A key stored with null passes this check. The locked recheck below then returns that
		// null without calling func.
		E oldVal=get(key); if(oldVal!=null) return oldVal;
		return applyWrite(()->{
			// Checked again under the write lock, since another writer may insert the key after
			// the read lock is released.
			Node<E> x=get(root,key,key.length);
      if(x!=null&&x.leaf) return x.val;
      // func runs while the write lock is held, blocking every reader and writer.
      E val=func.apply(key); root=put(root,key,val,0);
      return val;
    });
	}
}
