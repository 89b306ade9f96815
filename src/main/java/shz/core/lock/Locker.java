package shz.core.lock;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import shz.core.NullHelp;
import shz.core.ToSet;
import shz.core.model.KeyValue;

/**
 * 锁工具
 */
public final class Locker {

    /**
     * Throws even when called by reflection, so no instance can exist.
     */
    private Locker() {
        throw new IllegalStateException();
    }

    /**
     * 获取锁并执行任务
     *
     * @param readOnly 是否读
     * @param manager  锁管理类
     * @param supplier 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    public static <R> R apply(
            final boolean readOnly,
            final LockManager manager,
            final Supplier<? extends R> supplier,
            final long time,
            final TimeUnit unit,
            final String key,
            final Object... keys
    ) {
        // readOnly selects the shared lock; otherwise the exclusive lock is used.
        return readOnly ? manager.applyRead(supplier, time, unit, key, keys) :
                manager.applyWrite(supplier, time, unit, key, keys);
    }

    /**
     * 获取锁并执行任务
     *
     * @param supplier 提供执行体
     * @param key      锁key
     * @param keys     其他锁key
     * @param <R>      结果
     * @return 结果
     */
    public static <R> R apply(
            final Supplier<? extends R> supplier,
            final String key,
            final Object... keys
    ) {
        // Defaults are the exclusive lock, the shared ReadWriteLockManager instance and no wait
        // limit.
        return apply(
                false,
                ReadWriteLockManager.INSTANCE,
                supplier,
                0,
                TimeUnit.MILLISECONDS,
                key,
                keys
        );
    }

    /**
     * 获取锁并执行任务
     *
     * @param readOnly 是否读
     * @param manager  锁管理类
     * @param runnable 提供执行体
     * @param time     时间
     * @param unit     时间单位
     * @param key      锁key
     * @param keys     其他锁key
     * @throws PRException 超时
     */
    public static void accept(
            final boolean readOnly,
            final LockManager manager,
            final Runnable runnable,
            final long time,
            final TimeUnit unit,
            final String key,
            final Object... keys
    ) {
        if (readOnly) {
            manager.acceptRead(runnable, time, unit, key, keys);
        } else {
            manager.acceptWrite(runnable, time, unit, key, keys);
        }
    }

    /**
     * 获取锁并执行任务
     *
     * @param runnable 提供执行体
     * @param key      锁key
     * @param keys     其他锁key
     */
    public static void accept(
            final Runnable runnable,
            final String key,
            final Object... keys
    ) {
        // Same defaults as apply without options.
        accept(
                false,
                ReadWriteLockManager.INSTANCE,
                runnable,
                0,
                TimeUnit.MILLISECONDS,
                key,
                keys
        );
    }

    /**
     * 获取锁并执行任务
     *
     * @param readOnly 是否读
     * @param manager  锁管理类
     * @param supplier 提供执行体
     * @param identity 标志
     * @param key      第一个key
     * @param keys     其他key
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    public static <R> R applies(
            final boolean readOnly,
            final LockManager manager,
            final Supplier<? extends R> supplier,
            final String identity,
            final Key key,
            final Key... keys
    ) {
        // Only the first key is required; keys may be null or empty.
        NullHelp.requireNonNull(key);

        final Applies<R> applies;
        if (readOnly) {
            // The keys varargs are left empty, so the lock name is exactly lockKey.
            applies = (body, time, unit, lockKey) -> manager.applyRead(body, time, unit, lockKey);
        } else {
            applies = (body, time, unit, lockKey) -> manager.applyWrite(body, time, unit, lockKey);
        }
        Supplier<? extends R> s = supplier;

        // 由内向外逐层包装,加锁顺序为 key, keys[0], keys[1] ...
        final int len = NullHelp.length(keys);
        if (len > 0) {
            NullHelp.requireNonAnyNull(keys);
            // Compares key names only, so two Keys with the same name but different values are
            // also rejected.
            final Set<String> set = ToSet.explicitCollect(Arrays.stream(keys).map(KeyValue::getKey), len);
            // All key names, including the first key's name, must be distinct; otherwise this call
            // is refused.
            NullHelp.requireNon(set.size() != len || set.contains(key.getKey()), "存在死锁风险,请确保锁键唯一");
            // Wrapping from the last key inward turns key A with keys [B, C] into
            // A(B(C(supplier))). Locks are taken A, B, C and released C, B, A, each with its own
            // Key's time and unit.
            for (int i = len - 1; i >= 0; i--) {
                final Supplier<? extends R> t = s;
                final int idx = i;
                s = () -> applies.apply(
                        t,
                        keys[idx].getTime(), keys[idx].getUnit(),
                        identity + '-' + keys[idx].getKey() + '-' + keys[idx].getValue()
                );
            }
        }
        // The lock name is identity-key-value: identity "order", key "id" and value "7" give
        // "order-id-7". A null identity becomes the text "null".
        return applies.apply(s, key.getTime(), key.getUnit(), identity + '-' + key.getKey() + '-' + key.getValue());
    }

    /**
     * 获取锁并执行任务
     *
     * @param supplier 提供执行体
     * @param identity 标志
     * @param key      第一个key
     * @param keys     其他key
     * @param <R>      结果
     * @return 结果
     * @throws PRException 超时
     */
    public static <R> R applies(
            final Supplier<? extends R> supplier,
            final String identity,
            final Key key,
            final Key... keys
    ) {
        return applies(
                false,
                ReadWriteLockManager.INSTANCE,
                supplier,
                identity,
                key,
                keys
        );
    }

    /**
     * 获取锁并执行任务
     *
     * @param readOnly 是否读
     * @param manager  锁管理类
     * @param runnable 提供执行体
     * @param identity 标志
     * @param key      第一个key
     * @param keys     其他key
     * @throws PRException 超时
     */
    public static void accepts(
            final boolean readOnly,
            final LockManager manager,
            final Runnable runnable,
            final String identity,
            final Key key,
            final Key... keys
    ) {
        NullHelp.requireNonNull(key);

        final Accepts accepts;
        if (readOnly) {
            accepts = (body, time, unit, lockKey) -> manager.acceptRead(body, time, unit, lockKey);
        } else {
            accepts = (body, time, unit, lockKey) -> manager.acceptWrite(body, time, unit, lockKey);
        }
        Runnable r = runnable;

        // 由内向外逐层包装,加锁顺序为 key, keys[0], keys[1] ...
        final int len = NullHelp.length(keys);
        if (len > 0) {
            NullHelp.requireNonAnyNull(keys);
            final Set<String> set = ToSet.explicitCollect(Arrays.stream(keys).map(KeyValue::getKey), len);
            // Same uniqueness rule on names as in applies().
            NullHelp.requireNon(set.size() != len || set.contains(key.getKey()), "存在死锁风险,请确保锁键唯一");
            for (int i = len - 1; i >= 0; i--) {
                final Runnable t = r;
                final int idx = i;
                r = () -> accepts.apply(
                        t,
                        keys[idx].getTime(), keys[idx].getUnit(),
                        identity + '-' + keys[idx].getKey() + '-' + keys[idx].getValue()
                );
            }
        }
        // The first key is the outermost lock, taken first and released last.
        accepts.apply(r, key.getTime(), key.getUnit(), identity + '-' + key.getKey() + '-' + key.getValue());
    }

    /**
     * 获取锁并执行任务
     *
     * @param runnable 提供执行体
     * @param identity 标志
     * @param key      第一个key
     * @param keys     其他key
     * @throws PRException 超时
     */
    public static void accepts(
            final Runnable runnable,
            final String identity,
            final Key key,
            final Key... keys
    ) {
        accepts(
                false,
                ReadWriteLockManager.INSTANCE,
                runnable,
                identity,
                key,
                keys
        );
    }

    @FunctionalInterface
    interface Applies<T> {
        T apply(Supplier<? extends T> body, long time, TimeUnit unit, String key);
    }

    @FunctionalInterface
    interface Accepts {
        void apply(Runnable task, long time, TimeUnit unit, String key);
    }
}
