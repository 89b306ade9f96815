/*
 * Gives cache items a default cache and operator: every call to getCache returns the shared
 * MapCache named by the empty string. Each setKey call returns a new operator keyed by name() and
 * the given keys.
 */
package shz.core.cache;

public interface MapCacheItem extends
        CacheItem<MapCacheItem, MapCache<String, Object>, MapCacheOperator> {

    @Override
    default MapCache<String, Object> getCache() {
        return MapCache.create();
    }

    @Override
    default MapCacheOperator setKey(Object... keys) {
        return new MapCacheOperator(this, name(), keys);
    }
}
