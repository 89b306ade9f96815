package shz.core.lock;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * 锁管理器
 */
public interface LockManager {

    /**
     * 共享锁限时执行
     *
     * @param supplier 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    <R> R applyRead(Supplier<? extends R> supplier, long time, TimeUnit unit, String key, Object... keys);

    /**
     * 共享锁执行
     *
     * @param supplier 提供执行体
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     */
    default <R> R applyRead(Supplier<? extends R> supplier, String key, Object... keys) {
        // Time 0 means no wait limit. key and keys together name the lock; AbstractLockManager
        // joins them with '-'.
        return applyRead(supplier, 0, TimeUnit.MILLISECONDS, key, keys);
    }

    /**
     * 共享锁限时执行
     *
     * @param runnable 任务
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @throws PRException 超时
     */
    void acceptRead(Runnable runnable, long time, TimeUnit unit, String key, Object... keys);

    /**
     * 共享锁执行
     *
     * @param runnable 任务
     * @param key      锁key
     * @param keys     其他锁key
     */
    default void acceptRead(Runnable runnable, String key, Object... keys) {
        // Same unbounded wait as applyRead without a time.
        acceptRead(runnable, 0, TimeUnit.MILLISECONDS, key, keys);
    }

    /**
     * 独占锁限时执行
     *
     * @param supplier 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    <R> R applyWrite(Supplier<? extends R> supplier, long time, TimeUnit unit, String key, Object... keys);

    /**
     * 独占锁执行
     *
     * @param supplier 提供执行体
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     */
    default <R> R applyWrite(Supplier<? extends R> supplier, String key, Object... keys) {
        // Exclusive counterpart with no wait limit: callers with the same combined key run one at
        // a time.
        return applyWrite(supplier, 0, TimeUnit.MILLISECONDS, key, keys);
    }

    /**
     * 独占锁限时执行
     *
     * @param runnable 任务
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @throws PRException 超时
     */
    void acceptWrite(Runnable runnable, long time, TimeUnit unit, String key, Object... keys);

    /**
     * 独占锁执行
     *
     * @param runnable 任务
     * @param key      锁key
     * @param keys     其他锁key
     */
    default void acceptWrite(Runnable runnable, String key, Object... keys) {
        // Same unbounded exclusive wait for a Runnable body.
        acceptWrite(runnable, 0, TimeUnit.MILLISECONDS, key, keys);
    }
}
