package shz.core.cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import shz.core.NullHelp;
import shz.core.ToSet;

/**
 * @see MapCache
 */
public interface Cache<K, V> {

    /**
     * 获取key的值
     *
     * @param key key
     * @return key的值
     */
    V get(K key);

    /**
     * 获取key的值
     *
     * @param key               key
     * @param supplier          val的提供者，当key不存在的时候，通过这个提供者获取到val，并设置key的值
     * @param expireMillis      key的过期时间，0或以下代表永远不过期
     * @param nullKeyExpireMillis 如果val为null，那么key的过期时间
     * @return key的值
     */
    V get(K key, Supplier<?> supplier, long expireMillis, long nullKeyExpireMillis, long timeoutMillis);

    /**
     * 获取key的值
     *
     * @param key      key
     * @param supplier val的提供者，当key不存在的时候，通过这个提供者获取到val，并设置key的值
     * @return key的值
     */
    default V get(K key, Supplier<?> supplier) {
        // No expiry for non-null values, null values expire after 10000 ms, and a timeout of 0.
        return get(key, supplier, 0L, 10000L, 0L);
    }

    /**
     * 设置key的值，并设置过期时间
     *
     * @param key               key
     * @param val               val
     * @param expireMillis      同get(key, supplier, expireMillis, nullKeyExpireMillis, timeoutMillis)
     * @param nullKeyExpireMillis 同get(key, supplier, expireMillis, nullKeyExpireMillis, timeoutMillis)
     */
    void set(K key, V val, long expireMillis, long nullKeyExpireMillis);

    /**
     * 设置key的值
     *
     * @param key key
     * @param val val
     */
    default void set(K key, V val) {
        set(key, val, 0L, 10000L);
    }

    /**
     * 删除key
     *
     * @param key key
     */
    void delete(K key);

    /**
     * 删除keys
     *
     * @param keys keys
     */
    default void delete(Collection<K> keys) {
        // A null or empty collection does nothing.
        if (NullHelp.isEmpty(keys)) {
            return;
        }
        // Duplicate keys are collapsed first, so each key is deleted only once.
        Set<K> set = ToSet.asSet(keys);
        set.forEach(this::delete);
    }

    /**
     * 是否包含key
     *
     * @param key key
     * @return 是否包含
     */
    default boolean hasKey(K key) {
        // This and the following optional operations throw unless an implementation overrides
        // them.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取key的过期时间，单位为毫秒
     *
     * @param key key
     * @return key的过期时间，-1代表无过期时间，-2代表不存在这个key
     */
    default long getExpire(K key) {
        throw new UnsupportedOperationException();
    }

    /**
     * 设置key的过期时间，单位为毫秒
     *
     * @param key          key
     * @param expireMillis 过期时间
     * @return 是否成功
     */
    default boolean expire(K key, long expireMillis) {
        throw new UnsupportedOperationException();
    }

    /**
     * 设置key的过期时间戳
     *
     * @param key       key
     * @param timestamp 过期时间戳，单位为毫秒
     * @return 是否成功
     */
    default boolean expireAt(K key, long timestamp) {
        // Turns an absolute timestamp into a delay. For example, now + 5000 gives 5000. A
        // timestamp at or before now gives a delay of zero or less, which MapCache.expire rejects.
        return expire(key, timestamp - System.currentTimeMillis());
    }

    /**
     * 设置key过期时间为永久
     *
     * @param key key
     * @return 是否成功
     */
    default boolean persist(K key) {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取缓存的键值对的数量
     *
     * @return 缓存的键值对的数量
     */
    default int size() {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取缓存的key的集合
     *
     * @return 缓存的key的集合
     */
    default List<K> keys() {
        throw new UnsupportedOperationException();
    }

    /**
     * 清空所有key
     */
    default void clear() {
        throw new UnsupportedOperationException();
    }
}
