/*
 * A non-reentrant mutex that grants the lock in arrival order. Threads queue themselves, only the
 * queue head may set the flag, and the others park until unlock wakes the head.
 */
package shz.core.lock;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

public class FIFOMutex {
    private final AtomicBoolean locked = new AtomicBoolean();
    private final Queue<Thread> waiters = new ConcurrentLinkedQueue<>();

    public FIFOMutex() {
    }

    protected final void lock() {
        boolean interrupted = false;

        final Thread current = Thread.currentThread();
        waiters.add(current);

        // A thread that is not at the head parks. If it is woken while the flag is still set, it
        // simply parks again.
        while (waiters.peek() != current || !locked.compareAndSet(false, true)) {
            LockSupport.park(this);

            // Thread.interrupted clears the flag so park does not keep returning at once; the
            // interrupt is restored after the lock is taken.
            interrupted |= Thread.interrupted();
        }

        waiters.remove();
        if (interrupted) {
            current.interrupt();
        }
    }

    protected final void unlock() {
        locked.set(false);
        // Wakes the next queued thread. On an empty queue, peek gives null and
        // LockSupport.unpark(null) does nothing.
        LockSupport.unpark(waiters.peek());
    }

    /**
     * 锁定
     *
     * @param supplier 提供执行体
     * @return 结果
     */
    public final <T> T apply(final Supplier<? extends T> supplier) {
        lock();
        try {
            return supplier.get();
        } finally {
            unlock();
        }
    }

    /**
     * 锁定
     *
     * @param runnable 提供执行体
     */
    public final void accept(final Runnable runnable) {
        lock();
        try {
            runnable.run();
        } finally {
            unlock();
        }
    }
}
