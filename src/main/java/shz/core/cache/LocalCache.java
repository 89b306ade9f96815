package shz.core.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.function.Supplier;

/**
 * Values are held only through soft or weak references, so the garbage collector may clear them.
 * Readers treat a cleared reference as a missing key.
 */
abstract class LocalCache<K, V> implements Cache<K, V> {

    private final RefType refType;
    protected final ReferenceQueue<V> queue;

    protected LocalCache(RefType refType, ReferenceQueue<V> queue) {
        this.refType = refType;
        this.queue = queue;
    }

    /**
     * Any type other than WEAK gets a soft reference. Every reference is registered with the
     * shared queue.
     * <p>
     * 引用持有值的包装, 因此null值也能被缓存. 入队的引用已被清除, 队列的使用者取不到包装
     */
    @SuppressWarnings("unchecked")
    protected final Reference<ValueWrapper<V>> getReference(V val) {
        ReferenceQueue<ValueWrapper<V>> q = (ReferenceQueue<ValueWrapper<V>>) (ReferenceQueue<?>) queue;
        return refType == RefType.WEAK
                ? new WeakReference<>(new ValueWrapper<>(val), q)
                : new SoftReference<>(new ValueWrapper<>(val), q);
    }

    /**
     * These overrides are final, so subclasses cannot change the interface defaults.
     */
    @Override
    public final V get(K key, Supplier<?> supplier) {
        return Cache.super.get(key, supplier);
    }

    @Override
    public final void set(K key, V val) {
        Cache.super.set(key, val);
    }

    @Override
    public final void delete(Collection<K> keys) {
        Cache.super.delete(keys);
    }

    @Override
    public final boolean expireAt(K key, long timestamp) {
        return Cache.super.expireAt(key, timestamp);
    }
}
