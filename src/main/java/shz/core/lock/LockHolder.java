package shz.core.lock;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Runs a body while holding a shared (read) or exclusive (write) lock. In ReadWriteLockHolder a
 * positive time limits the wait and throws on timeout; zero or less waits without a limit.
 */
public interface LockHolder {

    /**
     * 共享锁限时执行
     *
     * @param supplier 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    <R> R applyRead(Supplier<? extends R> supplier, long time, TimeUnit unit);

    /**
     * 共享锁执行
     *
     * @param supplier 提供执行体
     * @param <R>      结果
     * @return 结果
     */
    default <R> R applyRead(Supplier<? extends R> supplier) {
        // Time 0 means the shared lock is awaited without a limit.
        return applyRead(supplier, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 共享锁限时执行
     *
     * @param runnable 任务
     * @param time     时间
     * @param unit     时间单位
     * @throws PRException 超时
     */
    void acceptRead(Runnable runnable, long time, TimeUnit unit);

    /**
     * 共享锁执行
     *
     * @param runnable 任务
     */
    default void acceptRead(Runnable runnable) {
        acceptRead(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 独占锁限时执行
     *
     * @param supplier 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    <R> R applyWrite(Supplier<? extends R> supplier, long time, TimeUnit unit);

    /**
     * 独占锁执行
     *
     * @param supplier 提供执行体
     * @param <R>      结果
     * @return 结果
     */
    default <R> R applyWrite(Supplier<? extends R> supplier) {
        // Time 0 means the exclusive lock is awaited without a limit.
        return applyWrite(supplier, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * 独占锁限时执行
     *
     * @param runnable 任务
     * @param time     时间
     * @param unit     时间单位
     * @throws PRException 超时
     */
    void acceptWrite(Runnable runnable, long time, TimeUnit unit);

    /**
     * 独占锁执行
     *
     * @param runnable 任务
     */
    default void acceptWrite(Runnable runnable) {
        acceptWrite(runnable, 0, TimeUnit.MILLISECONDS);
    }
}
