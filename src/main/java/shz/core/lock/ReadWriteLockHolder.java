/*
 * Runs suppliers or runnables under the shared or exclusive side of one ReentrantReadWriteLock. A
 * positive time bounds the wait through tryLock and fails with a CLIENT_TIMEOUT PRException when
 * it runs out. Zero or a negative time blocks until the lock is free, ignoring interrupts.
 * Exceptions from the task pass through after the lock is released.
 */
package shz.core.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import shz.core.PRException;
import shz.core.msg.ClientFailure;

public class ReadWriteLockHolder implements LockHolder {
    /**
     * Both fields are views of the same lock, so readers share access and exclude writers. A
     * thread holding the read side cannot then take the write side.
     */
    protected final java.util.concurrent.locks.Lock readLock;
    protected final java.util.concurrent.locks.Lock writeLock;

    public ReadWriteLockHolder() {
        final ReadWriteLock lock = new ReentrantReadWriteLock();
        this.readLock = lock.readLock();
        this.writeLock = lock.writeLock();
    }

    @Override
    public final <R> R applyRead(final Supplier<? extends R> supplier, final long time, final TimeUnit unit) {
        if (time > 0) {
            try {
                // An interrupt during the timed wait is wrapped in a PRException.
                if (readLock.tryLock(time, unit)) {
                    try {
                        return supplier.get();
                    } finally {
                        readLock.unlock();
                    }
                }
            } catch (final InterruptedException e) {
                throw PRException.of(e);
            }
            // Reached only when tryLock returned false within the limit.
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        // lock() waits without limit and cannot be interrupted.
        readLock.lock();
        try {
            return supplier.get();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final <R> R applyRead(final Supplier<? extends R> supplier) {
        // Delegates with time 0, so this form always waits without limit.
        return LockHolder.super.applyRead(supplier);
    }

    @Override
    public final void acceptRead(final Runnable runnable, final long time, final TimeUnit unit) {
        if (time > 0) {
            try {
                if (readLock.tryLock(time, unit)) {
                    try {
                        runnable.run();
                    } finally {
                        readLock.unlock();
                    }
                    // Returns here so that a successful run does not fall through to the timeout
                    // failure.
                    return;
                }
            } catch (final InterruptedException e) {
                throw PRException.of(e);
            }
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        readLock.lock();
        try {
            runnable.run();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public final void acceptRead(final Runnable runnable) {
        LockHolder.super.acceptRead(runnable);
    }

    @Override
    public final <R> R applyWrite(final Supplier<? extends R> supplier, final long time, final TimeUnit unit) {
        if (time > 0) {
            try {
                // Waits until no other thread holds either side. For example, with 500 ms and a
                // reader holding the lock for a second, the call throws CLIENT_TIMEOUT after 500
                // ms.
                if (writeLock.tryLock(time, unit)) {
                    try {
                        return supplier.get();
                    } finally {
                        writeLock.unlock();
                    }
                }
            } catch (final InterruptedException e) {
                throw PRException.of(e);
            }
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        writeLock.lock();
        try {
            return supplier.get();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public final <R> R applyWrite(final Supplier<? extends R> supplier) {
        return LockHolder.super.applyWrite(supplier);
    }

    @Override
    public final void acceptWrite(final Runnable runnable, final long time, final TimeUnit unit) {
        if (time > 0) {
            try {
                if (writeLock.tryLock(time, unit)) {
                    try {
                        runnable.run();
                    } finally {
                        writeLock.unlock();
                    }
                    return;
                }
            } catch (final InterruptedException e) {
                throw PRException.of(e);
            }
            throw PRException.of(ClientFailure.CLIENT_TIMEOUT);
        }
        writeLock.lock();
        try {
            runnable.run();
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public final void acceptWrite(final Runnable runnable) {
        LockHolder.super.acceptWrite(runnable);
    }
}
