/*
 * Runs a subclass's action() over and over on one worker thread until stopped, pacing each pass
 * through ActionAndWait with the Duration that action() returns. push() hands work to the subclass
 * through offer() and then calls awaken() on the same ActionAndWait. start() clears the volatile
 * stop flag that ends the loop. stop() sets it, keeps calling awaken() while a pass is still
 * running, then shuts the executor down, so a later start() builds a new one.
 */
package shz.core.accept;

import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shz.core.NullHelp;
import shz.core.lock.ActionAndWait;
import shz.core.thread.TFConfig;
import shz.core.thread.TPConfig;
import shz.core.thread.ThreadHelp;

/**
 * 接受器(异步)<br>
 * 该接口为异步接口,会启动线程来运行接受的任务<br>
 * 需要提供无参构造或重写构造执行{@linkplain #Acceptor(String)}
 * @param <T>	任务类型
 */
public abstract class Acceptor<T> {

	protected static final Logger log = LoggerFactory.getLogger(Acceptor.class);
	
	private final String threadName;
	private final Lock lock = new ReentrantLock();
	private ExecutorService executor;
	/**
	 * True until start() runs; the worker loop and isStop() read it without any lock.
	 */
	private volatile boolean stop = true;
	
	protected final ActionAndWait actionAndWait;
	
	/**
	 * 构造<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 * @param threadName	线程名称
	 */
	protected Acceptor(String threadName) {
		this.threadName = threadName;
		actionAndWait = new ActionAndWait(lock, sleepMillis());
		// Each instance registers its own hook, so stop() runs at JVM shutdown for every acceptor
		// constructed.
		Runtime.getRuntime().addShutdownHook(ThreadHelp.getShutdownHookFactory().newThread(this::stop));
	}
	/**
	 * 构造<br>
	 * <p>
	 * 线程名称默认值为类型名称<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 */
	protected Acceptor() {
		threadName = getClass().getName();
		actionAndWait = new ActionAndWait(lock, sleepMillis());
		Runtime.getRuntime().addShutdownHook(ThreadHelp.getShutdownHookFactory().newThread(this::stop));
	}
	/**
	 * 睡眠时间,默认0毫秒(不睡眠)
	 * @return	睡眠时间,单位毫秒
	 */
	protected long sleepMillis() {
		return 0L;
	}
	
	/** 启动 */
	public final void start() {
		// tryLock makes a concurrent start() return at once instead of blocking; stop is checked
		// again inside because another thread may start it between the two checks.
		if(!stop || !lock.tryLock()) return ;
		try {
			if(!stop) return ;
			stop = false;
			if(executor == null || executor.isShutdown()) {
				// One worker thread, created on the first start and again after stop has shut it down.
				executor = ThreadHelp.single(TPConfig.single(TFConfig.custom(threadName).eh(eh())).workQueue(new LinkedBlockingQueue<>(1)));
			}
			executor.execute(this::run);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * 线程异常处理器
	 * @return	异常处理器,默认null
	 */
	protected Thread.UncaughtExceptionHandler eh() {
		return null;
	}
	
	private void run() {
		while(!stop) {
			// An exception from action() is logged and null is passed on in place of an interval.
			actionAndWait.execute(() -> {
				try {
					return action();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				return null;
			});
		}
	}
	
	/** 任务执行,返回下次执行间隔 */
	protected abstract Duration action();
	
	/** 是否停止 */
	public final boolean isStop() {
		return stop;
	}
	
	/** 停止 */
	public final void stop(long intervalMillis, int times) {
		NullHelp.requireNon(intervalMillis <= 0L);
		if(stop) return ;
		synchronized(this) {
			if(stop) return ;
			stop = true;
			try {
				int count = 0;
				// Calls awaken() until the pass ends, sleeping intervalMillis in between; times <=
				// 0 polls without limit, and stop() gives up after 100 awakenings, about ten
				// seconds. An interrupt ends polling early, and the executor is shut down either
				// way.
				while(actionAndWait.isRunning()) {
					actionAndWait.awaken();
					if(times > 0 && ++count >= times) break;
					TimeUnit.MILLISECONDS.sleep(intervalMillis);
				}
			} catch (InterruptedException e) {
			}
			executor.shutdownNow();
		}
	}
	/** 停止,默认轮询中100毫秒检查一次actionAndWait.isRunning(),最多100次 */
	public final void stop() {
		stop(100, 100);
	}
	
	/** 推送任务 */
	public final boolean push(T t) {
		if(t == null || !offer(t)) return false;
		actionAndWait.awaken();
		return true;
	}
	
	/** 推送任务 */
	protected abstract boolean offer(T t);

	/** 批量推送 */
	public final boolean push(Collection<T> dataset) {
		if(!offer(dataset)) return false;
		actionAndWait.awaken();
		return true;
	}
	/** 批量方式实现可重写 */
	protected boolean offer(Collection<T> dataset) {
		boolean mark = false;
		if(NullHelp.nonEmpty(dataset)) {
			// The non-short-circuit | keeps offering every element after one succeeds; the result
			// is true if at least one was accepted.
			for(T t : dataset) mark = mark | (t != null && offer(t));
		}
		return mark;
	}
	
}
