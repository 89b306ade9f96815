/*
 * Collects thread-factory settings that ThreadHelp.getThreadFactory reads directly from these
 * package-private fields. A CUSTOM config makes that method apply the name, daemon flag, priority,
 * class loader and handler to each thread; for a DEFAULT config it ignores every setting and
 * returns the JDK default factory.
 */
package shz.core.thread;

import shz.core.NullHelp;

/**
 * 线程工厂参数配置

 * @see ThreadHelp#getThreadFactory(TFConfig)
 */
public final class TFConfig {

    static enum TFType {
        CUSTOM, DEFAULT;
    }

    final TFType type;

    final String threadName;

    /**
     * Both daemon and priority start at plain-thread values, false and NORM_PRIORITY, so an
     * untouched custom config yields ordinary threads.
     */
    boolean daemon;

    int priority = Thread.NORM_PRIORITY;

    ClassLoader cl;

    Thread.UncaughtExceptionHandler eh;

    private TFConfig(TFType type, String threadName) {
        // Rejected here so every config carries a usable name prefix for the custom factory's
        // numbered thread names.
        NullHelp.requireNonBlank(threadName);
        this.type = type;
        this.threadName = threadName;
    }

    /**
     * 自定义参数
     * @param threadName 线程名称
     */
    public static TFConfig custom(String threadName) {
        return new TFConfig(TFType.CUSTOM, threadName);
    }

    /**
     * 默认参数
     * @param threadName 线程名称
     */
    public static TFConfig of(String threadName) {
        return new TFConfig(TFType.DEFAULT, threadName);
    }

    /**
     * 是否设为守护线程
     */
    public TFConfig daemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    /**
     * 线程优先级
     */
    public TFConfig priority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 类加载器
     */
    public TFConfig cl(ClassLoader cl) {
        this.cl = cl;
        return this;
    }

    /**
     * 非捕获异常处理器
     */
    public TFConfig eh(Thread.UncaughtExceptionHandler eh) {
        this.eh = eh;
        return this;
    }
}
