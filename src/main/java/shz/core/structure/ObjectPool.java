/*
 * Keeps up to maxIdle reusable objects on a concurrent linked list between head and tail, and
 * makes more on demand up to capacity. get takes the first listed node through poll and creates a
 * new object when the list is empty; release links an object back in, or closes it with closeFun
 * when idle has reached maxIdle. size counts every object made and not yet closed, borrowed ones
 * included, while idle counts only the listed ones. apply and accept pair get with release for the
 * caller.
 */
package shz.core.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import shz.core.node.ConcurrentLDNode;

/**
 * 对象池，如数据库连接池
 * @param <E>
 */
public final class ObjectPool<E> implements Serializable {
	private static final long serialVersionUID = 570295417157818604L;

	private final Supplier<? extends E> supplier;
	private final Consumer<? super E> closeFun;
	private final int capacity;
	private final int maxIdle;
	private transient AtomicInteger size;
	private transient AtomicInteger idle;
	private transient ConcurrentLDNode<E> head, tail;
	
	public ObjectPool(Supplier<? extends E> supplier, Consumer<? super E> closeFun, int capacity, int maxIdle) {
		this.supplier = supplier;
		this.closeFun = closeFun;
		this.capacity = capacity;
		this.maxIdle = maxIdle;
		init();
	}
	private void init() {
		// Both counters start at maxIdle because the loop below fills the list with that many
		// supplier objects up front; the one-argument constructor makes that 64.
		this.size = new AtomicInteger(maxIdle);
		this.idle = new AtomicInteger(maxIdle);
		this.head = this.tail = ConcurrentLDNode.of(null);
		this.head.next(this.tail);
		this.tail.prev(this.head);
		for(int i = 0; i < maxIdle; i++) this.head.addNext(ConcurrentLDNode.of(supplier.get()));
	}
	public ObjectPool(Supplier<? extends E> supplier, int maxIdle) {
		this(supplier, e -> e = null, Integer.MAX_VALUE, maxIdle);
	}
	/** 预热初始化对象池至maxIdle=64 @param supplier */
	public ObjectPool(Supplier<? extends E> supplier) {
		this(supplier, 64);
	}
	/**
	 * 将池中的对象应用到指定的函数
	 * @param func
	 * @return
	 */
	public <T> T apply(Function<? super E, ? extends T> func) {
		E e = get();
		T t;
		try {
			// release runs in finally, so the object goes back even when func throws; if get
			// returned null at capacity, func receives null and release ignores it.
			t = func.apply(e);
		}finally {
			release(e);
		}
		return t;
	}
	/**
	 * 从池中获取对象
	 * @return
	 */
	public E get() {
		ConcurrentLDNode<E> node;
		// An empty list means nothing is idle, so a new object is made; create returns null once
		// size reaches capacity, and get0 turns that into a null result.
		if((node = head.next()) == tail) return get0(create());
		// poll fails when another thread changed the links first; the loop then waits 500 µs,
		// rereads the first node, and falls back to creating if the list emptied meanwhile.
		while(!poll(node)) {
			sleep();
			if((node = head.next()) == tail) return get0(create());
		}
		idle.decrementAndGet();
		if(node.val == null) {
			size.decrementAndGet();
			if(node.val != null) closeFun.accept(node.val);
			return get0(create());
		}else return node.val;
	}
	private E get0(ConcurrentLDNode<E> node) {
		return node == null ? null : node.val;
	}
	private ConcurrentLDNode<E> create() {
		/** 到达容量上限，返回无法创建对象 */
		if(size.get() >= capacity) return null;
		/** 同步创建避免多个线程创建多次 */
		synchronized(this) {
			// Checked again under the lock: two threads can both pass the first test at
			// capacity-1, and only the first to enter may create.
			if(size.get() >= capacity) return null;
			E e = supplier.get();
			// A null the supplier returns is no object, so it is not counted.
			if(e != null) size.incrementAndGet();
			return ConcurrentLDNode.of(e);
		}
	}
	/**
	 * 将对象放回池中
	 * @param e
	 */
	public void release(E e) {
		// A null from get was never counted, so there is nothing to put back.
		if(e == null) return;
		if(idle.get() < maxIdle) {
			idle.incrementAndGet();
			head.addNext(ConcurrentLDNode.of(e));
		} else {
			// 空闲已满, 丢弃的对象需关闭
			size.decrementAndGet();
			if(e != null) closeFun.accept(e);
		}
	}
	/**
	 * 从池中移除此对象
	 * @param node
	 * @return
	 */
	synchronized boolean poll(ConcurrentLDNode<E> node) {
		ConcurrentLDNode<E> prev = node.prev(), next = node.next();
		// The CAS unlinks node only if prev still points to it, so when two threads race for one
		// node, the loser gets false.
		if(!prev.casNext(node, next)) return false;
		next.prev(prev);
		return true;
	}
	/** 微秒级休眠 */
	void sleep() {
		try {
			TimeUnit.MICROSECONDS.sleep(500);
		}catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * 将池中的对象应用到指定的函数
	 * @param consumer
	 */
	public void accept(Consumer<E> consumer) {
		apply(t -> {consumer.accept(t); return null;});
	}
	/**
	 * 返回对象池大小（总数）
	 * @return
	 */
	public int size() {
		return size.get();
	}
	/**
	 * 返回对象池中可直接获取的对象数量（空闲）
	 * @return
	 */
	public int idle() {
		return idle.get();
	}
	public void clear() {
		// Only listed objects are closed; borrowed ones stay in size until released. Example: size
		// 10 with idle 4 leaves size 6.
		for(ConcurrentLDNode<E> node = head.next(); node != tail; node = node.next()) if(node.val != null) closeFun.accept(node.val);
		head.next(tail);
		tail.prev(head);
		// 移除的空闲对象不再计入总数
		size.addAndGet(-idle.getAndSet(0));
	}
	private void writeObject(ObjectOutputStream oos) throws IOException {  
         oos.defaultWriteObject();  
    }
	/**
	 * Only supplier, closeFun, capacity and maxIdle are written; init rebuilds the rest, so the
	 * copy starts with maxIdle fresh objects.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {  
        ois.defaultReadObject(); 
        init();
    }
}
