/*
 * Keeps named in-memory caches whose entries hold soft or weak references and may expire. Each
 * cache is registered by name in a static map, so create returns the same instance for the same
 * name. A set or expire with a positive duration builds a Node, which pushes a DelayEntry onto one
 * lazily created delay queue shared by all caches. When the entry fires, it finds its cache by
 * name and deletes the key. Entries whose reference was cleared are removed lazily, when get,
 * getExpire, expire or persist touches them.
 */
package shz.core.cache;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import shz.core.ToList;
import shz.core.ToString;
import shz.core.accept.DelayQueue;

public final class MapCache<K, V> extends LocalCache<K, V> {

    /**
     * Lets a DelayEntry reach its cache by name, since one queue serves all caches.
     */
    private static final Map<String, MapCache<Object, ?>> CACHE_MAP = new ConcurrentHashMap<>();
    /**
     * Created only on first need. It is volatile so the double-checked creation below publishes
     * it.
     */
    private static volatile DelayQueue<DelayEntry> delayQueue;

    private final String name;
    private final ConcurrentHashMap<K, Node<V>> cache;

    private static final class DelayEntry extends DelayQueue.SimpleEntry {
        private static final long serialVersionUID = -7970082703806266352L;

        final String name;
        final Object key;

        private DelayEntry(long nextTimestamp, String name, Object key) {
            super(nextTimestamp);
            this.name = name;
            this.key = key;
        }

        @Override
        public String getId() {
            // set and persist cancel a scheduled deletion by this id, which holds the cache name
            // because every named cache shares one queue.
            return id(name, key);
        }

        @Override
        protected void action0() {
            // If no cache is registered under the name, the entry does nothing.
            MapCache<Object, ?> mapCache = CACHE_MAP.get(name);
            if (mapCache != null) {
                mapCache.delete(key);
            }
        }
    }

    private static String id(String name, Object key) {
        return name + ":" + ToString.normal(key);
    }

    private static DelayQueue<DelayEntry> getDelayQueue() {
        if (delayQueue == null) {
            synchronized (MapCache.class) {
                if (delayQueue == null) {
                    delayQueue = new DelayQueue<>();
                }
            }
        }
        return delayQueue;
    }

    /**
     * Pairs the value reference with its absolute expiry time, where 0 means none.
     */
    private static final class Node<V> {
        private final Reference<V> ref;
        private final long expireTimestamp;

        Node(Reference<V> ref, long expireMillis, String name, Object key) {
            this.ref = ref;
            // Creating a Node schedules its deletion as a side effect. For example, expireMillis
            // 5000 sets expireTimestamp to now plus 5000 and pushes an entry due at that time.
            if (expireMillis > 0) {
                this.expireTimestamp = expireMillis + System.currentTimeMillis();
                getDelayQueue().push(new DelayEntry(this.expireTimestamp, name, key));
            } else {
                this.expireTimestamp = 0;
            }
        }
    }

    private MapCache(String name, int capacity, RefType refType,
                     ReferenceQueue<V> queue) {
        super(refType, queue);
        this.name = name;
        cache = new ConcurrentHashMap<>(capacity);
    }

    public static <K, V> MapCache<K, V> create(String name, int capacity, RefType refType,
                                               ReferenceQueue<V> queue) {
        // The first call for a name decides its capacity, reference type and queue. Later calls
        // with other arguments return that first instance unchanged.
        return (MapCache<K, V>) CACHE_MAP.computeIfAbsent(name,
                k -> new MapCache<>(k, capacity, refType, queue));
    }

    public static <K, V> MapCache<K, V> create(String name, int capacity, RefType refType) {
        return create(name, capacity, refType, new ReferenceQueue<>());
    }

    public static <K, V> MapCache<K, V> create(String name, int capacity) {
        return create(name, capacity, RefType.SOFT, new ReferenceQueue<>());
    }

    public static <K, V> MapCache<K, V> create(String name) {
        return create(name, 128, RefType.SOFT, new ReferenceQueue<>());
    }

    public static <K, V> MapCache<K, V> create() {
        // Every no-argument create shares the cache named by the empty string.
        return create("", 128, RefType.SOFT, new ReferenceQueue<>());
    }

    @Override
    public V get(K key) {
        Node<V> node = cache.get(key);
        if (node == null) {
            return null;
        }
        V v = node.ref.get();
        // A null here means the referent was collected, because stored nulls are the non-null
        // marker. The entry is dropped only if it is still this node.
        if (v == null) {
            cache.remove(key, node);
            return null;
        }
        return unwrap(v);
    }

    @Override
    public V get(K key, Supplier<?> supplier, long expireMillis, long nullKeyExpireMillis, long timeoutMillis) {
        Node<V> node = cache.get(key);
        if (node != null) {
            V v = node.ref.get();
            if (v != null) {
                return unwrap(v);
            }
        }
        // The supplier runs without a lock, so concurrent misses may each call it, and the last
        // set wins. A stored null is a hit until its null-key expiry.
        V val = (V) supplier.get();
        set(key, val, expireMillis, nullKeyExpireMillis);
        return val;
    }

    @Override
    public void set(K key, V val, long expireMillis, long nullKeyExpireMillis) {
        if (val == null) {
            // For example, set(k, null, 0, 10000) stores the null marker for 10000 ms.
            expireMillis = nullKeyExpireMillis;
        }
        // Without expiry, a deletion still pending from an earlier set is cancelled.
        if (expireMillis <= 0 && delayQueue != null) {
            // If the queue was never created, nothing can be pending, so there is nothing to
            // cancel.
            delayQueue.cancel(id(name, key));
        }
        cache.put(key, new Node<>(getReference(val), expireMillis, name, key));
    }

    @Override
    public void delete(K key) {
        Node<V> node = cache.get(key);
        if (node == null) {
            return;
        }
        if (!node.ref.isEnqueued()) {
            // The reference is put on the queue so a consumer of the queue sees the removal. The
            // check keeps it from being enqueued twice.
            node.ref.enqueue();
        }
        cache.remove(key, node);
    }

    @Override
    public boolean hasKey(K key) {
        return cache.containsKey(key);
    }

    @Override
    public long getExpire(K key) {
        Node<V> node = cache.get(key);
        if (node == null) {
            return -2;
        }
        if (node.ref.get() == null) {
            cache.remove(key, node);
            return -2;
        }
        // For example, an entry set with 5000 ms and read 2000 ms later gives 3000. Past its time
        // it gives 0 until the delay entry deletes it.
        return node.expireTimestamp <= 0
                ? -1
                : Math.max(0, node.expireTimestamp - System.currentTimeMillis());
    }

    @Override
    public boolean expire(K key, long expireMillis) {
        // A non-positive duration is refused here, so persist is the way to remove expiry.
        if (expireMillis <= 0) {
            return false;
        }
        Node<V> node = cache.get(key);
        if (node == null) {
            return false;
        }
        if (node.ref.get() == null) {
            cache.remove(key, node);
            return false;
        }
        // The same reference moves into a new Node, which schedules a new deletion. Replace
        // succeeds only if the entry is still the node read above.
        return cache.replace(key, node, new Node<>(node.ref, expireMillis, name, key));
    }

    @Override
    public boolean persist(K key) {
        Node<V> node = cache.get(key);
        if (node == null) {
            return false;
        }
        if (node.ref.get() == null) {
            cache.remove(key, node);
            return false;
        }
        // Cancels by the same id that DelayEntry.getId gives, so a pending deletion for this key
        // does not remove it later.
        getDelayQueue().cancel(id(name, key));
        return cache.replace(key, node, new Node<>(node.ref, 0, name, key));
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public List<K> keys() {
        // The key set is read as a live view, so concurrent changes may or may not appear in the
        // list.
        return ToList.explicitCollect(cache.keySet().stream(), size());
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
