/*
 * Buffers pushed items in a lock-free queue with a separate counter for its capacity check, and on
 * each worker pass drains everything, handing items to execute singly or in lists of batchSize().
 * Once the counter reaches queueSize(), overStrategy() handles the new item.
 */
package shz.core.accept;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import shz.core.NullHelp;

/**
 * 基于队列接受器
 */
public abstract class QueueAcceptor<T> extends Acceptor<T> {
	
	protected final Queue<T> queue = new ConcurrentLinkedQueue<>();
	/**
	 * Counts elements so offer() avoids ConcurrentLinkedQueue.size(), which walks the queue.
	 */
	protected final AtomicInteger size = new AtomicInteger();
	/**
	 * Used only inside action() on the worker thread.
	 */
	private final Queue<T> bufQueue = new LinkedList<>();
	
	/**
	 * 构造<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 * @param threadName	线程名称
	 */
	protected QueueAcceptor(String threadName) {
		super(threadName);
		init();
	}
	/**
	 * 构造<br>
	 * <p>
	 * 线程名称默认值为类型名称<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 */
	protected QueueAcceptor() {
		init();
	}
	
	/** 初始化 */
	protected void init() {
		start();
	}
	
	/** 遍历队列 */
	@Override
	protected final Duration action() {
		int batchSize = batchSize();
		if(batchSize > 1) {
			while(!queue.isEmpty()) {
				bufQueue.add(queue.poll());
				size.decrementAndGet();
				if(bufQueue.size() >= batchSize) {
					// Copying keeps the handed-over list intact when the buffer clears; with
					// batchSize 3 and 7 items, 1–3 and 4–6 run as lists and item 7 alone through
					// execute(T).
					executeQuietly(new ArrayList<>(bufQueue));
					bufQueue.clear();
				}
			}
			if(bufQueue.size() > 0) {
				if(bufQueue.size() == 1) execute(bufQueue.poll());
				else {
					executeQuietly(new ArrayList<>(bufQueue));
					bufQueue.clear();
				}
			}
		} else {
			while(!queue.isEmpty()) {
				T t = queue.poll();
				size.decrementAndGet();
				executeQuietly(t);
			}
		}
		return null;
	}
	/**
	 * 批量读取数量,默认1(逐个读取)
	 * @return	批量读取数量
	 */
	protected int batchSize(){
		return 1;
	}
	
	/**
	 * 执行,需要内部捕获异常
	 * @param t	消息
	 */
	protected abstract void execute(T t);
	private void executeQuietly(T t) {
		try {
			execute(t);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	/**
	 * 执行,需要内部捕获异常<br>
	 * 批量实现可重写
	 * @param list	消息
	 */
	protected void execute(List<T> list) {
		if(NullHelp.nonEmpty(list)) {
			list.forEach(this::execute);
		}
	}
	private void executeQuietly(List<T> list) {
		try {
			execute(list);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	@Override
	protected final boolean offer(T t) {
		if(t == null) return false;
		if(size.get() >= queueSize()) return overStrategy(t);
		size.incrementAndGet();
		queue.offer(t);
		return true;
	}
	
	/**
	 * 内部队列大小
	 * @return	内部队列大小
	 */
	protected int queueSize() {
		return 60000;
	}
	
	/**
	 * 队列溢出策略,默认插入新消息并删除队头元素
	 * @param t	消息
	 * @return	true:插入成功,false:插入失败
	 */
	protected boolean overStrategy(T t) {
		// With queueSize 3 holding a, b, c, pushing d leaves b, c, d and size stays 3.
		if(queue.poll() != null) size.decrementAndGet();
		size.incrementAndGet();//append new message
		queue.offer(t);
		return true;
	}
	
}
