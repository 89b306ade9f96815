/*
 * Hands out one lock object per string key, creating it on demand and dropping it once no caller
 * holds a reference. Each public call builds the key, takes a counted reference to that key's
 * lock, runs the task under the lock's read or write side, then releases the reference. The
 * manager's own read-write lock, inherited from ReadWriteLockHolder, guards the map: lookups run
 * under its read side and removals under its write side, so a reference is never taken on an entry
 * being removed.
 */
package shz.core.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.type.TypeHelp;

/**
 * 锁管理器
 *
 * @param <T> 类型
 */
public abstract class AbstractLockManager<T extends LockHolder> extends ReadWriteLockHolder implements LockManager {
    /**
     * 类型
     */
    protected final Class<T> cls = TypeHelp.getParameterizedType(
            getClass(),
            AbstractLockManager.class, "T",
            false
    );

    /**
     * 创建锁
     *
     * @return 锁
     */
    protected T create() {
        // Instantiates, by reflection, the holder type resolved from the subclass's type argument;
        // subclasses may override this to construct it directly.
        return AccessibleHelp.newInstance(cls);
    }

    // 锁的Key集合
    private final Map<String, LockRef<T>> LOCK_MAP = new ConcurrentHashMap<>(128);

    /**
     * Joins the parts with '-'. For example, key("order", 7, "a") gives "order-7-a". With no extra
     * keys it returns the key alone, and null parts appear as "null".
     */
    private String key(final String key, final Object... keys) {
        final StringBuilder sb = new StringBuilder().append(key);
        if (NullHelp.nonEmpty(keys)) {
            for (final Object obj : keys) {
                sb.append('-').append(obj);
            }
        }
        return sb.toString();
    }

    private LockRef<T> getLockRef(final String key) {
        return applyRead(() -> {
            // The count is raised while the read side is still held, so decrementLockRef cannot
            // remove this entry between the lookup and the increment.
            final LockRef<T> lockRef = LOCK_MAP.computeIfAbsent(key, k -> new LockRef<>(create()));
            lockRef.count.incrementAndGet();
            return lockRef;
        });
    }

    // 删除引用
    private void decrementLockRef(final String key, final LockRef<T> lockRef) {
        // Only the caller that brings the count to zero tries to remove the entry. The count is
        // checked again under the write side because another thread may have taken a reference in
        // between. remove(key, lockRef) leaves alone a newer entry stored under the same key.
        if (lockRef.count.decrementAndGet() == 0) {
            acceptWrite(() -> {
                if (lockRef.count.get() == 0) {
                    LOCK_MAP.remove(key, lockRef);
                }
            });
        }
    }

    @Override
    public final <R> R applyRead(final Supplier<? extends R> supplier, final long time, final TimeUnit unit, String key, final Object... keys) {
        key = key(key, keys);
        final LockRef<T> lockRef = getLockRef(key);
        try {
            // The reference is released in finally, so it is dropped even when the task throws or
            // the lock wait times out.
            return lockRef.lock.applyRead(supplier, time, unit);
        } finally {
            decrementLockRef(key, lockRef);
        }
    }

    @Override
    public final <R> R applyRead(final Supplier<? extends R> supplier, final String key, final Object... keys) {
        return LockManager.super.applyRead(supplier, key, keys);
    }

    @Override
    public final void acceptRead(final Runnable runnable, final long time, final TimeUnit unit, String key, final Object... keys) {
        key = key(key, keys);
        final LockRef<T> lockRef = getLockRef(key);
        try {
            lockRef.lock.acceptRead(runnable, time, unit);
        } finally {
            decrementLockRef(key, lockRef);
        }
    }

    @Override
    public final void acceptRead(final Runnable runnable, final String key, final Object... keys) {
        LockManager.super.acceptRead(runnable, key, keys);
    }

    @Override
    public final <R> R applyWrite(final Supplier<? extends R> supplier, final long time, final TimeUnit unit, String key, final Object... keys) {
        key = key(key, keys);
        final LockRef<T> lockRef = getLockRef(key);
        try {
            return lockRef.lock.applyWrite(supplier, time, unit);
        } finally {
            decrementLockRef(key, lockRef);
        }
    }

    @Override
    public final <R> R applyWrite(final Supplier<? extends R> supplier, final String key, final Object... keys) {
        return LockManager.super.applyWrite(supplier, key, keys);
    }

    @Override
    public final void acceptWrite(final Runnable runnable, final long time, final TimeUnit unit, String key, final Object... keys) {
        key = key(key, keys);
        final LockRef<T> lockRef = getLockRef(key);
        try {
            lockRef.lock.acceptWrite(runnable, time, unit);
        } finally {
            decrementLockRef(key, lockRef);
        }
    }

    @Override
    public final void acceptWrite(final Runnable runnable, final String key, final Object... keys) {
        LockManager.super.acceptWrite(runnable, key, keys);
    }
}
