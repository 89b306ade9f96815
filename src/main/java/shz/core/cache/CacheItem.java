package shz.core.cache;

/**
 * 带setKey(Object... keys)的Cache
 * <p>
 * setKey(Object... keys)的作用是for key = concat(key, keys)
 *
 * @see MapCacheItem
 */
public interface CacheItem<T extends CacheItem<T, C, O>, C extends Cache<String, ?>, O extends CacheOperator<T>> {

    String name();

    C getCache();

    /**
     * 0 or less means the value never expires.
     */
    default long getExpireMillis() {
        return 0L;
    }

    /**
     * Null values are kept for 10 seconds unless this is overridden.
     */
    default long getNullKeyExpireMillis() {
        return 10000L;
    }

    default long getTimeoutMillis() {
        return 0L;
    }

    O setKey(Object... keys);
}
