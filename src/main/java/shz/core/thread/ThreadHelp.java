/*
 * Finds live threads and thread diagnostics, and builds thread factories and thread pools from
 * TFConfig and TPConfig. getExecutor switches on the pool kind, writes resolved defaults back into
 * the passed TPConfig, then either calls the ThreadPoolExecutor constructor or creates a JDK
 * Executors pool and overwrites its fields by name through FieldSetter. The typed methods fixed,
 * single, cached, scheduled and singleScheduled check the config kind and delegate to getExecutor;
 * every pool gets its threads from getThreadFactory.
 */
package shz.core.thread;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import shz.core.AccessibleHelp;
import shz.core.FieldSetter;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToMap;

/**
 * 线程相关工具
 */
public final class ThreadHelp {

    /**
     * Throws even if reflection reaches the constructor, so the class only serves static methods.
     */
    private ThreadHelp() {
        throw new IllegalStateException();
    }

    /**
     * Created lazily by getShutdownHookFactory; volatile so the double-checked read sees a fully
     * built factory.
     */
    private static volatile ThreadFactory SHUTDOWN_HOOK_FACTORY;

    /**
     * 获取当前虚拟机内所有线程
     */
    public static Thread[] getAllThreads() {
        // Climbs to the root group so the count and enumeration cover every group, not just the
        // caller's.
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        // activeCount is only an estimate, so the array is sized from it and then trimmed to the
        // count enumerate actually filled; for example 12 slots with 10 filled gives a 10-element
        // copy.
        Thread[] threads = new Thread[root.activeCount()];
        int enumerate = root.enumerate(threads);
        if (enumerate < threads.length) {
            return Arrays.copyOf(threads, enumerate);
        } else {
            return threads;
        }
    }

    /**
     * 从虚拟机内线程中获取满足条件的任一线程

     * @param predicate 线程匹配条件

     * @return 满足条件的线程
     */
    public static Thread getThread(Predicate<Thread> predicate) {
        // A parallel stream with findAny returns any matching thread, not necessarily the first in
        // enumeration order, and null when none matches.
        return Arrays.stream(getAllThreads())
            .parallel()
            .filter(predicate)
            .findAny()
            .orElse(null);
    }

    /**
     * 从虚拟机中获取指定id的线程

     * @param id 线程id
     * @return 满足条件的线程
     */
    public static Thread getThreadById(long id) {
        // Ids of zero or below short-circuit to null without scanning the threads.
        if (id <= 0) {
            return null;
        } else {
            return getThread(t -> t.getId() == id);
        }
    }

    /**
     * 从虚拟机中获取指定名称的线程

     * @param name 线程名称
     * @return 满足条件的线程
     */
    public static Thread getThreadByName(String name) {
        // A null or blank name returns null without scanning; otherwise names must match exactly.
        if (NullHelp.isBlank(name)) {
            return null;
        } else {
            return getThread(t -> t.getName().equals(name));
        }
    }

    /**
     获取线程信息列表

     @return 线程信息列表
     */
    public static ThreadInfo[] getThreadInfo() {
        // Ids are read first and looked up after, so a thread that ends in between gets a null
        // entry in the returned array.
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        return threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds());
    }

    /**
     获取死锁线程信息列表（若未发生死锁则返回{@code null}）

     @return 死锁线程信息列表
     */
    public static ThreadInfo[] getDeadlockedThreadInfo() {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        // The MXBean gives null, not an empty array, when no threads are deadlocked, and that null
        // is passed through.
        long[] threadIds = threadMXBean.findDeadlockedThreads();
        if (threadIds == null) {
            return null;
        } else {
            return threadMXBean.getThreadInfo(threadIds);
        }
    }

    /**
     * 虚拟机关停钩子专用的线程工厂, 单例
     * @see #getThreadFactory(TFConfig)
     * @return 单例
     */
    public static ThreadFactory getShutdownHookFactory() {
        // Double-checked locking: the lock is taken only while the factory is still null, and the
        // second check stops two racing threads from each building one.
        if (SHUTDOWN_HOOK_FACTORY == null) {
            synchronized (ThreadHelp.class) {
                if (SHUTDOWN_HOOK_FACTORY == null) {
                    // Threads from this factory are named "SHUTDOWN_HOOK - 1", "SHUTDOWN_HOOK - 2"
                    // and so on, with the other custom settings at their defaults.
                    SHUTDOWN_HOOK_FACTORY = getThreadFactory(TFConfig.custom("SHUTDOWN_HOOK"));
                }
            }
        }
        return SHUTDOWN_HOOK_FACTORY;
    }

    /**
     * 线程工厂构建方法, 自定义参数时按配置创建线程, 否则返回默认线程工厂

     * @param config 构造参数

     * @return 构建的工厂对象
     * @throws NullPointerException 当{@code config}为{@code null}时抛出
     */
    public static ThreadFactory getThreadFactory(final TFConfig config) {
        Objects.requireNonNull(config);
        if (config.type == TFConfig.TFType.CUSTOM) {
            return new ThreadFactory() {
                // The counter belongs to this factory instance, so each factory numbers its
                // threads from 1 independently.
                final AtomicInteger sn = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    // New threads join the group of whichever thread calls newThread, not the
                    // group of the thread that built the factory.
                    ThreadGroup group = Thread.currentThread().getThreadGroup();
                    Thread t = new Thread(group, r);
                    // With name "worker" the third thread made becomes "worker - 3".
                    t.setName(config.threadName + " - " + sn.incrementAndGet());
                    t.setDaemon(config.daemon);
                    // Thread.setPriority throws IllegalArgumentException for a value outside
                    // MIN_PRIORITY to MAX_PRIORITY, so a bad priority in the config fails here,
                    // when each thread is created.
                    t.setPriority(config.priority);
                    // Null class loader or handler means leave the thread's inherited value in
                    // place.
                    if (config.cl != null) {
                        t.setContextClassLoader(config.cl);
                    }
                    if (config.eh != null) {
                        t.setUncaughtExceptionHandler(config.eh);
                    }
                    return t;
                }
            };
        }
        // Reached for DEFAULT configs: the name and every other TFConfig setting are ignored.
        return Executors.defaultThreadFactory();
    }

    /**
     * 构建线程池

     * @param config ThreadPoolExecutor的构造参数, 基本参数注释
     * @param <T>    Executor或ExecutorService或ScheduledExecutorService

     * @return 线程池实例
     */
    public static <T extends Executor> T getExecutor(TPConfig config) {
        // The unchecked casts let callers pick the return type; asking for a type the chosen pool
        // kind does not implement fails with ClassCastException at the call site.
        Objects.requireNonNull(config);
        T executor;
        switch (config.type) {
            case FIXED :
                // Resolved values are stored back into config, so the same config reused later
                // already holds them; on 4 CPUs an unset core becomes 4 << 1 = 8.
                config.corePoolSize =
                    config.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.corePoolSize;
                // Max must be positive and at least core, otherwise it falls back to core: core 8
                // with max 5 or 0 gives max 8.
                config.maximumPoolSize =
                    config.maximumPoolSize > 0 && config.maximumPoolSize >= config.corePoolSize ? config.maximumPoolSize
                        : config.corePoolSize;
                config.keepAliveTime = Math.max(config.keepAliveTime, 0);
                config.unit = config.unit == null ? TimeUnit.MILLISECONDS : config.unit;
                // Default queue capacity is max shifted left by 10, i.e. max * 1024; max 8 gives
                // 8192.
                config.workQueue =
                    config.workQueue == null ? new LinkedBlockingQueue<>(config.maximumPoolSize << 10) : config.workQueue;
                config.handler = config.handler == null ? new ThreadPoolExecutor.AbortPolicy() : config.handler;
                executor =
                    (T) new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize, config.keepAliveTime,
                        config.unit, config.workQueue, getThreadFactory(config.config), config.handler);
                break;
            case SINGLE :
                // This queue and any handler go into a map that FieldSetter.copy applies by field
                // name to the pool held in the wrapper's field named "e".
                config.workQueue = config.workQueue == null ? new LinkedBlockingQueue<>(1024) : config.workQueue;
                executor = (T) Executors.newSingleThreadExecutor(getThreadFactory(config.config));
                Map<String, Object> ste = ToMap.get(2).put("workQueue", config.workQueue).build();
                if (config.handler != null) {
                    ste.put("handler", config.handler);
                }
                // 写入包装类内部的实际线程池
                FieldSetter.copy(ste,
                    (ExecutorService) AccessibleHelp.getField(executor, f -> "e".equals(f.getName())));
                break;
            case CACHED :
                // Negative core becomes 0, so an unset CACHED pool keeps no idle threads once
                // keep-alive expires.
                config.corePoolSize = Math.max(config.corePoolSize, 0);
                // Unset max becomes CPU count * 2, otherwise it is raised to core if smaller: max
                // 3 with core 5 gives 5.
                config.maximumPoolSize = config.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 :
                    Math.max(config.maximumPoolSize, config.corePoolSize);
                // Negative keep-alive becomes 60 and a missing unit SECONDS, so the default idle
                // lifetime is 60 seconds.
                config.keepAliveTime = config.keepAliveTime < 0 ? 60 : config.keepAliveTime;
                config.unit = config.unit == null ? TimeUnit.SECONDS : config.unit;
                config.workQueue = config.workQueue == null ? new SynchronousQueue<>() : config.workQueue;
                config.handler = config.handler == null ? new ThreadPoolExecutor.AbortPolicy() : config.handler;
                executor = (T) new ThreadPoolExecutor(config.corePoolSize, config.maximumPoolSize, config.keepAliveTime,
                    config.unit, config.workQueue, getThreadFactory(config.config), config.handler);
                break;
            case SCHEDULED :
                config.corePoolSize =
                    config.corePoolSize < 0 ? Runtime.getRuntime().availableProcessors() << 1 : config.corePoolSize;
                config.maximumPoolSize =
                    config.maximumPoolSize > 0 && config.maximumPoolSize >= config.corePoolSize ? config.maximumPoolSize
                        : config.corePoolSize;
                config.keepAliveTime = Math.max(config.keepAliveTime, 0);
                // The unit defaults to nanoseconds, so keepAliveTime 10 with no unit means 10 ns,
                // while 10 with SECONDS becomes 10000000000 ns.
                config.unit = config.unit == null ? TimeUnit.NANOSECONDS : config.unit;
                // workQueue is not used here. Max, keep-alive and handler are written into the
                // created pool's fields by name; keep-alive goes in as the field's nanoseconds.
                executor = (T) Executors.newScheduledThreadPool(config.corePoolSize, getThreadFactory(config.config));
                // The keep-alive goes in already converted with toNanos, then FieldSetter.copy
                // writes these entries by field name into the created pool itself.
                Map<String, Object> stp = ToMap.get(4).put("maximumPoolSize", config.maximumPoolSize)
                    .put("keepAliveTime", config.unit.toNanos(config.keepAliveTime)).put("unit", config.unit).build();
                if (config.handler != null) {
                    stp.put("handler", config.handler);
                }
                FieldSetter.copy(stp, executor);
                break;
            case SINGLE_SCHEDULED :
                // Only max and the handler are applied here; core, keep-alive, unit and queue
                // settings are ignored for this kind.
                config.maximumPoolSize =
                    config.maximumPoolSize <= 0 ? Runtime.getRuntime().availableProcessors() << 1 :
                        config.maximumPoolSize;
                executor = (T) Executors.newSingleThreadScheduledExecutor(getThreadFactory(config.config));
                Map<String, Object> stse = ToMap.get(2).put("maximumPoolSize", config.maximumPoolSize)
                    .build();
                if (config.handler != null) {
                    stse.put("handler", config.handler);
                }
                // 写入包装类内部的实际线程池
                FieldSetter.copy(stse,
                    (ScheduledExecutorService) AccessibleHelp.getField(executor, f -> "e".equals(f.getName())));
                break;
            // Every TPType is handled above, so this branch is not expected to run.
            default :
                throw PRException.impossible();
        }
        return executor;
    }

    /**
     * 获取固定线程池
     * @param config 参数配置
     * @see #getExecutor(TPConfig)
     * @return 线程池实例
     */
    public static ThreadPoolExecutor fixed(TPConfig config) {
        // config.type is read before any null check, so a null config throws NullPointerException
        // here; the kind check goes through NullHelp.requireNon and the result is then built by
        // getExecutor.
        NullHelp.requireNon(config.type != TPConfig.TPType.FIXED);
        return getExecutor(config);
    }

    /**
     * 获取单线程池
     * @param config 参数配置
     * @see #getExecutor(TPConfig)
     * @return 线程池实例
     */
    public static ExecutorService single(TPConfig config) {
        NullHelp.requireNon(config.type != TPConfig.TPType.SINGLE);
        return getExecutor(config);
    }

    /**
     * 获取缓存线程池
     * @param config 参数配置
     * @see #getExecutor(TPConfig)
     * @return 线程池实例
     */
    public static ThreadPoolExecutor cached(TPConfig config) {
        NullHelp.requireNon(config.type != TPConfig.TPType.CACHED);
        return getExecutor(config);
    }

    /**
     * 获取定时任务线程池
     * @param config 参数配置
     * @see #getExecutor(TPConfig)
     * @return 线程池实例
     */
    public static ScheduledExecutorService scheduled(TPConfig config) {
        NullHelp.requireNon(config.type != TPConfig.TPType.SCHEDULED);
        return getExecutor(config);
    }

    /**
     * 获取单线程定时任务线程池
     * @param config 参数配置
     * @see #getExecutor(TPConfig)
     * @return 线程池实例
     */
    public static ScheduledExecutorService singleScheduled(TPConfig config) {
        NullHelp.requireNon(config.type != TPConfig.TPType.SINGLE_SCHEDULED);
        return getExecutor(config);
    }

}
