/*
 * Collects thread-pool settings read by ThreadHelp.getExecutor, which picks the pool kind from
 * type and fills unset values in place. The setters return this for chaining and do no checking;
 * sentinels mark unset numbers, so validation and defaults happen only when the pool is built.
 */
package shz.core.thread;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

/**
 * 线程池参数配置

 * @see ThreadHelp#getExecutor(TPConfig)
 */
public final class TPConfig {

    static enum TPType {FIXED, SINGLE, CACHED, SCHEDULED, SINGLE_SCHEDULED;}

    /**
     * Set only by the factory methods, one per pool kind; the matching ThreadHelp method checks it
     * against its own kind before building.
     */
    final TPType type;

    final TFConfig config;

    /**
     * The -1 marks "unset": FIXED and SCHEDULED turn any negative value into CPU count * 2, while
     * CACHED turns it into 0.
     */
    int corePoolSize = -1;

    /**
     * Left at 0 it counts as unset; FIXED and SCHEDULED then use corePoolSize, CACHED and
     * SINGLE_SCHEDULED use CPU count * 2.
     */
    int maximumPoolSize;

    /**
     * The -1 marks "unset": CACHED replaces any negative with 60, FIXED and SCHEDULED clamp it to
     * 0.
     */
    long keepAliveTime = -1;

    TimeUnit unit;

    /**
     * Only FIXED, CACHED and SINGLE use this queue; the scheduled kinds ignore it.
     */
    BlockingQueue<Runnable> workQueue;

    RejectedExecutionHandler handler;

    private TPConfig(TPType type, TFConfig config) {
        Objects.requireNonNull(config);
        this.type = type;
        this.config = config;
    }

    /**
     * 构建{@link ThreadHelp#fixed(TPConfig)}
     * @param tfConfig 线程工厂参数
     */
    public static TPConfig fixed(TFConfig tfConfig) {
        return new TPConfig(TPType.FIXED, tfConfig);
    }

    /**
     * 构建{@link ThreadHelp#single(TPConfig)}
     * @param tfConfig 线程工厂参数
     */
    public static TPConfig single(TFConfig tfConfig) {
        return new TPConfig(TPType.SINGLE, tfConfig);
    }

    /**
     * 构建{@link ThreadHelp#cached(TPConfig)}
     * @param tfConfig 线程工厂参数
     */
    public static TPConfig cached(TFConfig tfConfig) {
        return new TPConfig(TPType.CACHED, tfConfig);
    }

    /**
     * 构建{@link ThreadHelp#scheduled(TPConfig)}
     * @param tfConfig 线程工厂参数
     */
    public static TPConfig scheduled(TFConfig tfConfig) {
        return new TPConfig(TPType.SCHEDULED, tfConfig);
    }

    /**
     * 构建{@link ThreadHelp#singleScheduled(TPConfig)}
     * @param tfConfig 线程工厂参数
     */
    public static TPConfig singleScheduled(TFConfig tfConfig) {
        return new TPConfig(TPType.SINGLE_SCHEDULED, tfConfig);
    }

    /**
     * 核心线程数, 固定及定时线程池中若小于0则为 CPU核心数*2
     */
    public TPConfig corePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    /**
     * 最大线程数
     */
    public TPConfig maximumPoolSize(int maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
        return this;
    }

    /**
     * 非核心线程闲置生存时长
     */
    public TPConfig keepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
        return this;
    }

    /**
     * 时长单位
     */
    public TPConfig unit(TimeUnit unit) {
        this.unit = unit;
        return this;
    }

    /**
     * 任务队列BlockingQueue
     */
    public TPConfig workQueue(BlockingQueue<Runnable> workQueue) {
        this.workQueue = workQueue;
        return this;
    }

    /**
     * 拒绝策略
     */
    public TPConfig handler(RejectedExecutionHandler handler) {
        this.handler = handler;
        return this;
    }

}
