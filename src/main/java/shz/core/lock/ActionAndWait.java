/*
 * Runs an action under a lock, then holds the calling thread until another thread calls awaken or
 * a timeout returned by the action passes. state coordinates the two sides: 0 while the action
 * runs, 1 once execute is committed to waiting, and 2 after the wait ends or when a wake-up
 * arrived during the action.
 */
package shz.core.lock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * 操作并等待
 */
public final class ActionAndWait {
    private final java.util.concurrent.locks.Lock lock;
    private final long sleepMillis;
    private final Condition waiter;
    private final AtomicInteger state;
    private volatile boolean running;

    /**
     * 基于ReentrantLock
     */
    public ActionAndWait() {
        this(new ReentrantLock(), 0);
    }

    /**
     * 构造
     *
     * @param lock        锁
     * @param sleepMillis 等待结束后的休眠毫秒数
     */
    public ActionAndWait(final java.util.concurrent.locks.Lock lock, final long sleepMillis) {
        this.lock = lock;
        this.sleepMillis = sleepMillis;
        this.waiter = lock.newCondition();
        this.state = new AtomicInteger();
    }

    /**
     * 执行操作并等待唤醒
     * 返回时间则最多等待该时间
     *
     * @param action 操作
     */
    public void execute(final Supplier<Duration> action) {
        try {
            // An interrupt while waiting for the lock makes execute return without running the
            // action.
            lock.lockInterruptibly();
        } catch (final InterruptedException ignored) {
            return;
        }
        try {
            // 执行
            long waitTime = 0;
            // If awaken switched state from 0 to 2 while the action ran, the compareAndSet below
            // fails and the action runs again. This way a wake-up that arrives before the wait is
            // not lost.
            do {
                state.set(0);
                running = true;
                try {
                    final Duration duration = action.get();
                    // A null or non-positive duration means waiting with no time limit.
                    waitTime = duration == null ? 0 : duration.toNanos();
                } catch (final Exception ignored) {
                }
            } while (!state.compareAndSet(0, 1));

            // 等待
            try {
                if (waitTime <= 0) {
                    waiter.await();
                } else {
                    waiter.await(waitTime, TimeUnit.NANOSECONDS);
                }
            } catch (final InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            state.set(2);
            running = false;
            if (sleepMillis > 0) {
                // The sleep happens while the lock is still held, which delays any other execute.
                // awaken returns at once meanwhile because state is 2.
                TimeUnit.MILLISECONDS.sleep(sleepMillis);
            }
        } catch (final InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 唤醒
     */
    public void awaken() {
        // Spins until it can either signal under the lock or mark a running action by moving state
        // from 0 to 2. While state is 1, the executing thread holds the lock until await releases
        // it, so the loop keeps retrying tryLock.
        while (state.get() != 2) {
            if (lock.tryLock()) {
                try {
                    waiter.signal();
                } finally {
                    lock.unlock();
                }
                break;
            } else if (state.get() != 1) { // 非操作时
                if (state.compareAndSet(0, 2)) {
                    break;
                }
            }
        }
    }

    /**
     * 是否运行
     *
     * @return 是否处于操作或等待中
     */
    public boolean isRunning() {
        return running;
    }
}
