/*
 * Reads and writes one key, passing the item's expire, null-key expire and timeout settings. Their
 * CacheItem defaults are 0, 10000 and 0 ms.
 */
package shz.core.cache;

import java.util.function.Supplier;

public class MapCacheOperator extends CacheOperator<MapCacheItem> {

    protected MapCacheOperator(MapCacheItem cacheItem, String name, Object... keys) {
        super(cacheItem, name, keys);
    }

    public <T> T get() {
        // The unchecked cast makes the caller's expected type decide T.
        return (T) cacheItem.getCache().get(key);
    }

    public <T> T get(Supplier<? extends T> supplier) {
        return (T) cacheItem.getCache().get(key, supplier,
                cacheItem.getExpireMillis(), cacheItem.getNullKeyExpireMillis(), cacheItem.getTimeoutMillis());
    }

    public void set(Object val) {
        cacheItem.getCache().set(key, val,
                cacheItem.getExpireMillis(), cacheItem.getNullKeyExpireMillis());
    }
}
