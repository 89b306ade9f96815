/*
 * Base for the in-memory caches: it wraps each value in a soft or weak reference registered with a
 * reference queue, and stands a shared marker in for null. The short get, set, delete and expireAt
 * overloads are made final here. Subclasses therefore implement only the full-argument methods,
 * and the defaults stay fixed at no expiry, a 10000 ms null-key expiry and no timeout.
 */
package shz.core.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.function.Supplier;

abstract class LocalCache<K, V> implements Cache<K, V> {

    private final RefType refType;
    protected final ReferenceQueue<V> queue;

    protected LocalCache(RefType refType, ReferenceQueue<V> queue) {
        this.refType = refType;
        this.queue = queue;
    }

    /**
     * 代替null值的共享标记, 始终被强引用, 因此缓存的null值只随过期或删除而移除
     */
    private static final Object NULL = new ValueWrapper<>(null);

    /**
     * Any type other than WEAK gets a soft reference. Every reference is registered with the
     * shared queue.
     * <p>
     * 引用直接持有值, 值可达时条目不会被回收; null值由共享标记代替, 因此也能被缓存. 入队的引用已被清除, 队列的使用者取不到标记
     */
    @SuppressWarnings("unchecked")
    protected final Reference<V> getReference(V val) {
        // The unchecked cast lets the marker be stored in a Reference<V>. Readers must pass what
        // they read through unwrap.
        V v = val == null ? (V) NULL : val;
        return refType == RefType.WEAK
                ? new WeakReference<>(v, queue)
                : new SoftReference<>(v, queue);
    }

    /**
     * 将引用中取出的共享标记还原为null
     */
    protected static <V> V unwrap(V v) {
        // Identity comparison is enough because one marker instance exists.
        return v == NULL ? null : v;
    }

    @Override
    public final V get(K key, Supplier<?> supplier) {
        // Forwards to the full get with expire 0, null-key expire 10000 ms and timeout 0.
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
