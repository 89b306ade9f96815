/*
 * Keeps an in-memory cache with no names and no delay queue: each key maps straight to a soft or
 * weak reference of its value, with null stored as LocalCache's marker. An entry leaves only when
 * it is deleted or cleared, or when a read finds its referent collected. getExpire, expire and
 * persist fall through to Cache's defaults, which throw UnsupportedOperationException.
 */
package shz.core.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import shz.core.ToList;

public final class SimpleCache<K, V> extends LocalCache<K, V> {

    /**
     * Holds the references without a wrapper node, so no per-entry expiry time is kept.
     */
    private final ConcurrentHashMap<K, Reference<V>> cache;

    public SimpleCache(int capacity, RefType refType, ReferenceQueue<V> queue) {
        super(refType, queue);
        cache = new ConcurrentHashMap<>(capacity);
    }

    public SimpleCache(int capacity, RefType refType) {
        this(capacity, refType, new ReferenceQueue<>());
    }

    public SimpleCache(int capacity) {
        this(capacity, RefType.SOFT);
    }

    public SimpleCache() {
        this(128);
    }

    @Override
    public V get(K key) {
        Reference<V> ref = cache.get(key);
        if (ref == null) {
            return null;
        }
        V v = ref.get();
        // The referent was collected. Remove(key, ref) leaves in place any newer reference stored
        // meanwhile.
        if (v == null) {
            cache.remove(key, ref);
            return null;
        }
        return unwrap(v);
    }

    @Override
    public V get(K key, Supplier<?> supplier, long expireMillis, long nullKeyExpireMillis, long timeoutMillis) {
        Reference<V> ref = cache.get(key);
        if (ref != null) {
            V v = ref.get();
            if (v != null) {
                return unwrap(v);
            }
        }
        // Same miss handling as MapCache. A cached null is a hit, so the supplier is not called
        // again.
        V val = (V) supplier.get();
        set(key, val, expireMillis, nullKeyExpireMillis);
        return val;
    }

    @Override
    public void set(K key, V val, long expireMillis, long nullKeyExpireMillis) {
        // Replaces any earlier reference for the key without enqueuing it.
        cache.put(key, getReference(val));
    }

    @Override
    public void delete(K key) {
        Reference<V> ref = cache.get(key);
        if (ref == null) {
            return;
        }
        if (!ref.isEnqueued()) {
            // Enqueues first, as MapCache does, so a consumer of the queue sees the deletion.
            ref.enqueue();
        }
        // Unlike get, this removes whatever is mapped at that moment, even if another thread
        // replaced the reference after it was read.
        cache.remove(key);
    }

    @Override
    public boolean hasKey(K key) {
        return cache.containsKey(key);
    }

    @Override
    public long getExpire(K key) {
        // Reaches Cache's default, which throws UnsupportedOperationException. expire and persist
        // below do the same.
        return super.getExpire(key);
    }

    @Override
    public boolean expire(K key, long expireMillis) {
        return super.expire(key, expireMillis);
    }

    @Override
    public boolean persist(K key) {
        return super.persist(key);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public List<K> keys() {
        return ToList.explicitCollect(cache.keySet().stream(), size());
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
