/*
 * Builds one cache key from an item name and key parts, then applies each key-level operation to
 * that key in the item's cache. The constructor fixes the key once, so every call on an operator
 * targets the same entry. concatKeys builds many keys at once by appending values read from each
 * collection element to this operator's key, for batch deletion.
 */
package shz.core.cache;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToString;

/**
 * @see MapCacheOperator
 */
public abstract class CacheOperator<T extends CacheItem<T, ?, ?>> {

    /**
     * Supplies the cache on each call and, in subclasses, the expiry settings.
     */
    protected final T cacheItem;
    protected final String key;

    private static final String separator = ":";

    protected CacheOperator(T cacheItem, String name, Object... keys) {
        this.cacheItem = cacheItem;
        // The final key is computed once here and never changes for this operator.
        this.key = concatKey(name, keys);
    }

    /**
     * With no keys the name is used alone. For example, name "user" with no keys gives "user", and
     * one key gives "user:" followed by that key's text. More keys are joined with ':' after the
     * name.
     */
    protected String concatKey(String name, Object... keys) {
        if (NullHelp.isEmpty(keys)) {
            return name;
        }
        if (keys.length == 1) {
            return name + separator + ToString.normal(keys[0]);
        }
        return name + separator + ToString.joining(Arrays.asList(keys), separator);
    }

    /**
     * The key built so far becomes the prefix, so element keys sit under this operator's key
     * rather than under the bare name.
     */
    @SafeVarargs
    protected final <E> List<String> concatKeys(Collection<E> collection, Function<? super E, ?>... keyGetters) {
        if (NullHelp.isEmpty(collection) || NullHelp.isEmpty(keyGetters)) {
            // An empty list makes the batch delete below do nothing, because
            // Cache.delete(Collection) returns early on an empty collection.
            return Collections.emptyList();
        }
        return ToList.explicitCollect(collection
                .stream()
                .map(e -> {
                    // A single getter is handled without allocating an array, and gives the same
                    // key as the array path would.
                    if (keyGetters.length == 1) {
                        return concatKey(key, keyGetters[0].apply(e));
                    }
                    Object[] keys = new Object[keyGetters.length];
                    for (int i = 0; i < keyGetters.length; i++) {
                        keys[i] = keyGetters[i].apply(e);
                    }
                    return concatKey(key, keys);
                }), collection.size());
    }

    public final void delete() {
        cacheItem.getCache().delete(key);
    }

    @SafeVarargs
    public final <E> void delete(Collection<E> collection, Function<? super E, ?>... keyGetters) {
        cacheItem.getCache().delete(concatKeys(collection, keyGetters));
    }

    public final boolean hasKey() {
        return cacheItem.getCache().hasKey(key);
    }

    public final long getExpire() {
        return cacheItem.getCache().getExpire(key);
    }

    public final boolean expire(long expireMillis) {
        return cacheItem.getCache().expire(key, expireMillis);
    }

    public final boolean expireAt(long timestamp) {
        return cacheItem.getCache().expireAt(key, timestamp);
    }

    public final boolean persist() {
        return cacheItem.getCache().persist(key);
    }
}
