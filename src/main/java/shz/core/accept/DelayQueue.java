/*
 * Keeps delayed entries in buckets keyed by due timestamp and, on the worker thread, runs each
 * bucket whose time has passed, earliest first. A bucket holds id-less entries in a list and
 * entries with an id in a map, while index maps each id to its bucket's timestamp for cancel() and
 * replacement. After running, an entry either returns a next timestamp and is updated and
 * re-bucketed, or returns zero or less and is deleted.
 */
package shz.core.accept;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import shz.core.PRException;
import shz.core.Runner;
import shz.core.tag.LLTag;

/**
 * 延迟队列<br>
 * 通过push添加任务
 */
public class DelayQueue<T extends DelayQueue.Entry> extends Acceptor<T> {

	private final ConcurrentHashMap<String, Long> index = new ConcurrentHashMap<>();
	private final ConcurrentSkipListMap<Long, LLTag<List<T>, ConcurrentHashMap<String, T>>> queues = new ConcurrentSkipListMap<>();
	
	/**
	 * 构造<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 * @param threadName	线程名称
	 */
	public DelayQueue(String threadName) {
		super(threadName);
		init();
	}
	/**
	 * 构造
	 * <p>
	 * 线程名称默认值为类型名称<br>
	 * <b>该构造会默认注册JVM停机钩子</b>
	 */
	public DelayQueue() {
		init();
	}
	
	/** 延迟任务实体 */
	public interface Entry extends Serializable {
		/** 任务ID,默认null */
		default String getId() {
			// A null id means the entry can be neither cancelled nor replaced by a later offer.
			return null;
		}
		/** 执行时间戳 */
		long getTimestamp();
		/** 设置下次执行时间戳 */
		void setTimestamp(long timestamp);
		/** 执行,若需要继续执行返回下次执行时间戳 */
		long action();
		/** 保存任务,返回是否成功,默认true */
		default boolean save() {
			return true;
		}
		/** 更新任务,返回是否成功,默认true */
		default boolean update() {
			return true;
		}
		/** 删除任务,返回是否成功,默认true */
		default boolean delete() {
			return true;
		}
	}
	/**
	 * Runs once: action() returns 0, so execute() deletes it, and setTimestamp is a no-op.
	 */
	public static abstract class SimpleEntry implements Entry {
		private static final long serialVersionUID = 7079552859753353365L;
		
		private final long nextTimestamp;
		protected SimpleEntry(long nextTimestamp) {
			this.nextTimestamp = nextTimestamp;
		}
		@Override
		public final long getTimestamp() {
			return nextTimestamp;
		}
		@Override
		public final void setTimestamp(long timestamp) {}
		
		protected abstract void action0();
		@Override
		public final long action() {
			action0();
			return 0;
		}
	}
	public static abstract class RetryEntry implements Entry {
		private static final long serialVersionUID = 7438016853730411554L;
		
		private long nextTimestamp;
		private int retryTimes;
		private final long retryIntervalMillis;
		
		protected RetryEntry(long nextTimestamp, int retryTimes, long retryIntervalMillis) {
			this.nextTimestamp = nextTimestamp;
			this.retryTimes = retryTimes;
			this.retryIntervalMillis = retryIntervalMillis;
		}
		@Override
		public final long getTimestamp() {
			return nextTimestamp;
		}
		@Override
		public final void setTimestamp(long timestamp) {
			nextTimestamp = timestamp;
		}
		protected abstract boolean action0();
		@Override
		public final long action() {
			boolean success = false;
			try {
				success = action0();
			} catch(Exception e) {
				if(retryTimes <= 0 || retryIntervalMillis <= 0) throw PRException.of(e);
				log.error(e.getMessage(), e);
			}
			// Only failures retry: with retryTimes 2 and every attempt returning false, the first
			// two reschedule at now + retryIntervalMillis and the third returns 0, three runs in
			// all. An exception with no retries left or a non-positive interval is rethrown for
			// execute() to log.
			return !success && retryTimes-- > 0 && retryIntervalMillis > 0 ? System.currentTimeMillis() + retryIntervalMillis : 0;
		}
		public final int getRetryTimes() {
			return retryTimes;
		}
		public final long getRetryIntervalMillis() {
			return retryIntervalMillis;
		}
	}
	
	/** 初始化 */
	protected void init() {
		Supplier<T> supplier;
		// Supplied entries go straight to add(), so save() is not called and same-id entries are
		// not cancelled.
		if( (supplier = supplier()) != null ) {
			//opt-initialization
			Runner.run(supplier, ts -> ts.forEach(this::add), null);
		}
		start();
	}
	/**
	 * 初始化延迟任务,可选
	 * @return	延迟任务集合提供器
	 */
	protected Supplier<T> supplier() {
		return null;
	}

	/** 遍历延迟队列 */
	@Override
	protected final Duration action() {
		long waitTime = 0;
		Map.Entry<Long, LLTag<List<T>, ConcurrentHashMap<String, T>>> first;
		// A bucket at now + 300 ends the loop with waitTime 300, returned as the next interval; an
		// empty map on entry leaves 0 and returns null.
		while( (first = queues.firstEntry()) != null && (waitTime = first.getKey() - System.currentTimeMillis()) <= 0) {
			// Detaching under the monitor add() holds keeps entries out of a bucket once it is
			// taken; its contents then run outside the lock.
			synchronized(queues) { queues.remove(first.getKey()); }
			LLTag<List<T>, ConcurrentHashMap<String, T>> firstValue = first.getValue();
			if(firstValue.tag != null) firstValue.tag.forEach(this::execute);
			if(firstValue.data != null) firstValue.data.forEach((id, entry) -> {
				// The id leaves the index before running, so cancel() misses it and a re-add can
				// record its new timestamp.
				index.remove(id);
				execute(entry);
			});
		}
		return waitTime == 0 ? null : Duration.ofMillis(waitTime);
	}
	
	private void execute(T entry) {
		try {
			long nextTimestamp = entry.action();
			if(nextTimestamp <= 0) {
				if(!entry.delete()) log.error("删除延迟任务失败:{}", entry);
				return ;
			}
			entry.setTimestamp(nextTimestamp);
			// A failed update() only logs, and the entry is not re-queued.
			if(!entry.update()) log.error("更新延迟任务失败:{}", entry);
			else {
				add(entry);
				actionAndWait.awaken();
			}
		} catch (Exception e) {
			log.error("延迟任务执行失败,entry:{},msg:{},cause:{}", entry, e.getMessage(), e);
		}
	}
	
	@Override
	protected final boolean offer(T t) {
		if(t == null || t.getTimestamp() <= 0 || !t.save()) return false; 
		// A queued entry with the same id is replaced.
		if(t.getId() != null) cancel(t.getId());
		add(t);
		return true;
	}
	
	/**
	 * 取消任务
	 * @return	true:成功找到任务,false:未找到任务
	 */
	public final boolean cancel(String id) {
		final Long timestamp;
		// Entries without an id, or already taken by action(), return false.
		if( (timestamp = index.remove(id)) == null) return false;
		final LLTag<List<T>, ConcurrentHashMap<String, T>> llTag = queues.get(timestamp);
		return llTag != null && llTag.data != null && llTag.data.remove(id) != null;
	}
	
	private void add(T t) {
		synchronized(queues) {
		if(t.getId() != null) {
			index.put(t.getId(), t.getTimestamp());
			queues.computeIfAbsent(t.getTimestamp(), k -> {
				LLTag<List<T>, ConcurrentHashMap<String, T>> llTag = new LLTag<>();
				llTag.tag = new CopyOnWriteArrayList<>();
				llTag.data = new ConcurrentHashMap<>();
				return llTag;
			}).data.put(t.getId(), t);
		} else {
			queues.computeIfAbsent(t.getTimestamp(), k -> {
				LLTag<List<T>, ConcurrentHashMap<String, T>> llTag = new LLTag<>();
				llTag.tag = new CopyOnWriteArrayList<>();
				llTag.data = new ConcurrentHashMap<>();
				return llTag;
			}).tag.add(t);
		}
		}
	}
	
}
