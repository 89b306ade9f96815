/*
 * Runs a supplier or runnable while holding one exclusive ReentrantLock, so read calls and write
 * calls all exclude each other. The timed read methods forward to the timed write methods. Those
 * either wait up to the given time or block without limit. A timeout becomes a PRException
 * carrying ClientFailure.CLIENT_TIMEOUT, and an interrupt while waiting is wrapped by
 * PRException.of; the lock is released in finally whether the task returns or throws.
 */
package shz.core.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import shz.core.PRException;
import shz.core.msg.ClientFailure;

public class ReentrantLockHolder implements LockHolder {
    /**
     * One lock serves every call on this holder; because it is reentrant, a task may call back
     * into the same holder from the thread that holds it.
     */
    protected final java.util.concurrent.locks.Lock lock = new ReentrantLock();

    @Override
    public final <R> R applyRead(Supplier<? extends R> supplier, long time, TimeUnit unit) {
        return applyWrite(supplier, time, unit);
    }

    @Override
    public final <R> R applyRead(Supplier<? extends R> supplier) {
        return LockHolder.super.applyRead(supplier);
    }

    @Override
    public final void acceptRead(Runnable runnable, long time, TimeUnit unit) {
        acceptWrite(runnable, time, unit);
    }

    @Override
    public final void acceptRead(Runnable runnable) {
        LockHolder.super.acceptRead(runnable);
    }

    @Override
    public final <R> R applyWrite(Supplier<? extends R> supplier, long time, TimeUnit unit) {
        // A positive time waits at most that long; zero or a negative time, e.g. -1, falls through
        // to an unbounded lock() wait.
        if (time > 0) {
            try {
                if (lock.tryLock(time, unit)) {
                    try {
                        return supplier.get();
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                throw PRException.of(e);
            }
            // Reached only when tryLock returned false before the time ran out.
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        lock.lock();
        try {
            return supplier.get();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final <R> R applyWrite(Supplier<? extends R> supplier) {
        return LockHolder.super.applyWrite(supplier);
    }

    @Override
    public final void acceptWrite(Runnable runnable, long time, TimeUnit unit) {
        if (time > 0) {
            try {
                if (lock.tryLock(time, unit)) {
                    try {
                        runnable.run();
                    } finally {
                        lock.unlock();
                    }
                    // Without this return a successful run would fall through to the timeout throw
                    // below.
                    return;
                }
            } catch (InterruptedException e) {
                throw PRException.of(e);
            }
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        lock.lock();
        try {
            runnable.run();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void acceptWrite(Runnable runnable) {
        LockHolder.super.acceptWrite(runnable);
    }
}
