/*
 * Tests MapCache, a named cache with optional per-key expiry, together with the key-building
 * MapCacheItem and the plain SimpleCache. Expiry is awaited by polling rather than by fixed
 * sleeps. The checks cover the -2 result of getExpire for a gone key, independent expiry for
 * caches with different names, storage of null loader results, and weak entries that survive while
 * their value stays strongly reachable.
 */
package shz.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class MapCacheTest {

    /** 最多等待2秒 */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 10 ms intervals, then checks once more, so the result reflects
        // the state after the last sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    @Test
    void cacheWithTtlAndKeyNamespaces() throws InterruptedException {
        MapCache<String, String> cache = MapCache.create("MapCacheTest-job");
        cache.set("k", "v", 150, 10000);
        assertEquals("v", cache.get("k"));
        long expire = cache.getExpire("k");
        // getExpire reports the remaining lifetime in milliseconds, which must lie in (0, 150]
        // right after a 150 ms set.
        assertTrue(expire > 0 && expire <= 150, "expire " + expire);
        assertTrue(await(() -> cache.get("k") == null));
        assertEquals(-2, cache.getExpire("k"));

        // The lambda supplies the prefix "user"; setKey(1, "a") addresses the key "user:1:a" in
        // the default MapCache, as the direct lookups show.
        MapCacheItem item = () -> "user";
        item.setKey(1, "a").set("val");
        assertEquals("val", item.setKey(1, "a").get());
        assertEquals("val", MapCache.create().get("user:1:a"));
        item.setKey(1, "a").delete();
        assertNull(MapCache.create().get("user:1:a"));

        SimpleCache<String, Integer> simple = new SimpleCache<>();
        simple.set("a", 1);
        assertEquals(1, simple.get("a"));
        assertEquals(List.of("a"), simple.keys());
        simple.delete("a");
        assertNull(simple.get("a"));
    }

    @Test
    void expiryIsPerNamedCacheAndASetWithoutTtlCancelsIt() throws InterruptedException {
        MapCache<String, String> a = MapCache.create("MapCacheTest-a"), b = MapCache.create("MapCacheTest-b");
        a.set("kept", "v1", 100, 0);
        // A set without a ttl must cancel the earlier 100 ms expiry, so v2 is still there after
        // the other keys have expired.
        a.set("kept", "v2");
        a.set("same", "x", 100, 0);
        // The same key has a scheduled deletion in two caches; a's must still happen after b's, so
        // expiry is tracked per cache and not only per key.
        b.set("same", "y", 100, 0);
        assertTrue(await(() -> b.get("same") == null));
        assertTrue(await(() -> a.get("same") == null), "a's deletion was cancelled by b");
        assertEquals("v2", a.get("kept"));
    }

    @Test
    void nullValuesAreCached() {
        AtomicInteger calls = new AtomicInteger();
        MapCache<String, String> cache = MapCache.create("MapCacheTest-null");
        SimpleCache<String, String> simple = new SimpleCache<>();
        // Each loader runs only on the first pass; the null result is stored, so the second pass
        // is a hit and calls ends at 2.
        for (int i = 0; i < 2; i++) {
            assertNull(cache.get("n", () -> { calls.incrementAndGet(); return null; }));
            assertNull(simple.get("n", () -> { calls.incrementAndGet(); return null; }));
        }
        assertEquals(2, calls.get());
        assertTrue(cache.hasKey("n") && cache.getExpire("n") > 0);
    }

    @Test
    void weakEntriesLiveWhileTheirValueIsHeld() {
        Object v = new Object();
        SimpleCache<String, Object> simple = new SimpleCache<>(16, RefType.WEAK);
        MapCache<String, Object> cache = MapCache.create("MapCacheTest-weak", 16, RefType.WEAK);
        simple.set("k", v);
        simple.set("n", null);
        cache.set("k", v);
        cache.set("n", null, 0, 10000);
        // v is still referenced locally, so the weak entries for "k" must survive collection;
        // simple.get returning null instead of "miss" shows that the stored null for "n" is still
        // present.
        for (int i = 0; i < 3; i++) System.gc();
        assertSame(v, simple.get("k"));
        assertSame(v, cache.get("k"));
        assertNull(simple.get("n", () -> "miss"));
        assertTrue(cache.getExpire("n") > 0);
    }
}
