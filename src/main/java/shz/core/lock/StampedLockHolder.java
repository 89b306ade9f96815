/*
 * Runs tasks under a StampedLock. Reads first run on an optimistic stamp and fall back to a
 * blocking shared read lock only if a writer held the lock meanwhile. Writes take the exclusive
 * write lock and wait until it is free. A read task may therefore run twice, so what it does must
 * be safe to repeat.
 */
package shz.core.lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;
import java.util.function.Supplier;

public class StampedLockHolder implements LockHolder {
    protected final StampedLock sl = new StampedLock();

    @Override
    public final <R> R applyRead(Supplier<? extends R> supplier, long time, TimeUnit unit) {
        long stamp = sl.tryOptimisticRead();
        // Optimistic read: the supplier runs without a lock, and its result is kept only if no
        // write lock was held from the stamp until after it ran.
        R r;
        try {
            r = supplier.get();
        } catch (RuntimeException e) {
            // A still-valid stamp means no write overlapped, so the exception is the task's own
            // and is rethrown; otherwise it may come from reading half-written state and is
            // dropped in favour of the locked retry.
            if (sl.validate(stamp)) throw e;
            // Placeholder only; the stamp is invalid here, so this value is never returned.
            r = null;
        }
        if (sl.validate(stamp)) return r;
        // A writer was or became active, so run again under a blocking shared read lock.
        stamp = sl.readLock();
        try {
            return supplier.get();
        } finally {
            sl.unlockRead(stamp);
        }
    }

    @Override
    public final <R> R applyRead(Supplier<? extends R> supplier) {
        return LockHolder.super.applyRead(supplier);
    }

    @Override
    public final void acceptRead(Runnable runnable, long time, TimeUnit unit) {
        long stamp = sl.tryOptimisticRead();
        try {
            runnable.run();
        } catch (RuntimeException e) {
            if (sl.validate(stamp)) throw e;
        }
        // Same validation as applyRead: a valid stamp means the unlocked run stands and no second
        // run is made.
        if (sl.validate(stamp)) return;
        stamp = sl.readLock();
        try {
            runnable.run();
        } finally {
            sl.unlockRead(stamp);
        }
    }

    @Override
    public final void acceptRead(Runnable runnable) {
        LockHolder.super.acceptRead(runnable);
    }

    @Override
    public final <R> R applyWrite(Supplier<? extends R> supplier, long time, TimeUnit unit) {
        // Waits until no reader or writer holds the lock, then excludes all others until
        // unlockWrite.
        long stamp = sl.writeLock();
        try {
            return supplier.get();
        } finally {
            sl.unlockWrite(stamp);
        }
    }

    @Override
    public final <R> R applyWrite(Supplier<? extends R> supplier) {
        return LockHolder.super.applyWrite(supplier);
    }

    @Override
    public final void acceptWrite(Runnable runnable, long time, TimeUnit unit) {
        long stamp = sl.writeLock();
        try {
            runnable.run();
        } finally {
            sl.unlockWrite(stamp);
        }
    }

    @Override
    public final void acceptWrite(Runnable runnable) {
        LockHolder.super.acceptWrite(runnable);
    }
}
