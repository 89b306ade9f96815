/*
 * Tests the utility structures: the method-and-path tree with its {} segment, the Bloom filter's
 * false-positive rate, base-16 string arithmetic and the insert, update and delete split of two
 * row lists. It also covers key uniqueness under a two-thread race, polygon and sphere geometry,
 * the object pool's counts and negated brackets in the calculator.
 */
package shz.core.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StructureTest {

    static final class Row {
        final String key;
        /**
         * Mutable so that UnInfo can copy an existing id onto a new row.
         */
        Integer id;

        Row(String key, Integer id) {
            this.key = key;
            this.id = id;
        }
    }

    @Test
    void dataStructures() {
        ApiTree<String> tree = ApiTree.of();
        tree.put("GET", "/", "root");
        // A {} segment matches any single segment, so a/v1/c resolves to this value.
        tree.put("GET", "a/{}/c", "wild");
        tree.put("GET", "x/y", "xy");
        assertEquals("root", tree.get("GET", "/"));
        assertEquals("wild", tree.get("GET", "a/v1/c"));
        assertEquals("xy", tree.get("GET", "x/y"));
        assertNull(tree.get("POST", "x/y"));
        // filter tests the stored values, not the paths.
        assertEquals(List.of("wild"), tree.filter(s -> s.startsWith("w")));
        tree.remove("GET", "x/y");
        assertNull(tree.get("GET", "x/y"));

        BloomFilter bloom = BloomFilter.of(0.01, 100);
        bloom.push("a", "b", 3);
        assertTrue(bloom.contain("a", "b", 3));
        assertFalse(bloom.contain("never added"));

        // ff + 1 carries to 100, and ff - 1 borrows to fe.
        assertEquals("100", StringDigit.C16.plus("ff", "1"));
        assertEquals("fe", StringDigit.C16.minus("ff", "1"));
        assertEquals(255, StringDigit.C16.toLong("ff"));
        assertEquals("ff", StringDigit.C16.fromLong(255));
        assertEquals(15, CharIndex.C16.idx('f'));

        Row x = new Row("x", null), y = new Row("y", null), oldX = new Row("x", 1), oldZ = new Row("z", 2);
        // Rows are matched by key: x matches the old x and becomes an update that receives id 1, y
        // has no old match and is an insert, and the old z has no new match and is a delete.
        UnInfo<Row> info = UnInfo.of(List.of(x, y), List.of(oldX, oldZ), r -> r.id, (r, id) -> r.id = id, r -> r.key);
        assertEquals(List.of(y), info.getInsert());
        assertEquals(List.of(x), info.getUpdate());
        assertEquals(1, x.id);
        assertEquals(List.of(oldZ), info.getDelete());
        Uniquer<Row> uniquer = Uniquer.normal(r -> r.key);
        assertTrue(uniquer.putIfAbsent(oldX));
        // x has the same key as oldX, so it is refused yet reported as contained.
        assertFalse(uniquer.putIfAbsent(x));
        assertTrue(uniquer.contains(x));

        double[] xs = {0, 1, 1, 0}, ys = {0, 0, 1, 1};
        assertTrue(new Polygon(xs, ys).contains(0.5, 0.5));
        assertFalse(new Polygon(xs, ys).contains(1.5, 0.5));
        // Arguments run longitude then latitude: one degree of longitude at the equator is 111321
        // m, so the unit cell is about 111 km on a side.
        assertEquals(1.2393e10, Sphere.earth().area(xs, ys), 1e8);
        assertEquals(111321, Sphere.earth().distance(0, 0, 1, 0), 1);
    }

    @Test
    void apiTreeGetAndRemoveFormatThePathAsPutDoes() {
        ApiTree<String> tree = ApiTree.of();
        tree.put("GET", "/a/b", "ab");
        assertEquals("ab", tree.get("GET", "/a/b"));
        // Leading, trailing and doubled slashes are reduced the same way on put, get and remove.
        assertEquals("ab", tree.get("GET", "a//b/"));
        tree.remove("GET", "/a/b/");
        assertNull(tree.get("GET", "a/b"));
    }

    @Test
    void bloomFilterKeepsTheAskedFalsePositiveRate() {
        BloomFilter bloom = BloomFilter.of(0.01, 1000);
        for (int i = 0; i < 1000; i++) bloom.add("in" + i);
        int falsePositives = 0;
        for (int i = 0; i < 10000; i++) if (bloom.exists("out" + i)) falsePositives++;
        // 200 of 10000 is 2%, twice the asked rate of 0.01.
        assertTrue(falsePositives < 200, falsePositives + " of 10000");
    }

    @Test
    void clearedObjectPoolHandsOutNewObjects() {
        ObjectPool<Object> pool = new ObjectPool<>(Object::new, o -> {}, 2, 2);
        pool.clear();
        assertEquals(0, pool.size());
        assertEquals(0, pool.idle());
        assertNotNull(pool.get());
        assertNotNull(pool.get());
        assertEquals(2, pool.size());
    }

    @Test
    void objectPoolClosesTheObjectItDrops() {
        AtomicInteger closed = new AtomicInteger();
        ObjectPool<Object> pool = new ObjectPool<>(Object::new, o -> closed.incrementAndGet(), 4, 2);
        // Three objects are handed out and all returned: two are kept and one goes to the close
        // callback.
        List.of(pool.get(), pool.get(), pool.get()).forEach(pool::release);
        assertEquals(1, closed.get());
        assertEquals(2, pool.size());
    }

    @Test
    void calculatorNegatesABracket() {
        Calculator calculator = new Calculator();
        assertEquals(new BigDecimal("-3.00"), calculator.process("-(1 + 2)"));
        // The bracket gives 3, negated to -3, times 2 is -6, plus 1 is -5.
        assertEquals(new BigDecimal("-5.00"), calculator.process("1 + 2 * -(1 + 2)"));
    }

    @Test
    void objectPoolCountsNoObjectItCouldNotHandOut() {
        ObjectPool<Object> full = new ObjectPool<>(Object::new, o -> {}, 1, 0);
        assertNotNull(full.get());
        // The only object is out, so apply gets none and returns null without raising the size.
        assertNull(full.apply(o -> o));
        assertEquals(1, full.size());
        ObjectPool<Object> failing = new ObjectPool<>(() -> null, o -> {}, 1, 0);
        // The factory yields null, so nothing is counted.
        assertNull(failing.apply(o -> o));
        assertEquals(0, failing.size());
    }

    @Test
    void sphereDistanceAwayFromTheEquator() {
        Sphere earth = Sphere.earth();
        // At latitude 60 a degree of longitude shrinks by cos 60, to half of 111321 m.
        assertEquals(55660, earth.distance(0, 60, 1, 60), 5);
        // 90 degrees apart on the 60th parallel, the great-circle arc is about 41.4 degrees,
        // shorter than the roughly 5009 km along the parallel.
        assertEquals(4609776, earth.distance(0, 60, 90, 60), 5);
        assertEquals(0, earth.distance(30, 60, 30, 60), 1e-6);
    }

    @Test
    void sphereRectangleWrapsAtLongitudeMinus180() {
        Sphere earth = Sphere.earth();
        Rectangle2D.Double mid = earth.rectangle(0, 0, 222000), west = earth.rectangle(-179, 0, 222000);
        assertEquals(mid.width, west.width, 1e-9);
        // Centred at -179 the left edge is -179 - width/2, below -180, so it is shifted by 360 to
        // 181 - width/2.
        assertEquals(181 - mid.width / 2, west.x, 1e-9);
    }

    /** 每个线程第二次取hashCode时相互等待, 即检查之后, 放入之前 */
    static final class RendezvousKey {
        /**
         * Two parties, so each thread waits for the other at its second hash.
         */
        final CyclicBarrier barrier = new CyclicBarrier(2);
        /**
         * Per-thread counts, so each thread reaches the barrier on its own second call.
         */
        final ThreadLocal<Integer> calls = ThreadLocal.withInitial(() -> 0);

        @Override
        public int hashCode() {
            calls.set(calls.get() + 1);
            if (calls.get() == 2) {
                try {
                    // The timeout and the ignored exceptions let a lone thread go on after two
                    // seconds.
                    barrier.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException | BrokenBarrierException | TimeoutException ignored) {
                }
            }
            return 1;
        }
    }

    @Test
    void concurrentUniquerAcceptsAKeyOnce() throws Exception {
        RendezvousKey key = new RendezvousKey();
        // Both strings map to the same key object, so exactly one putIfAbsent may return true.
        Uniquer<String> uniquer = Uniquer.concurrent(s -> key);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // invokeAll runs the two inserts on the pool's two threads and waits for both.
            List<Future<Boolean>> results = pool.invokeAll(List.of(() -> uniquer.putIfAbsent("a"), () -> uniquer.putIfAbsent("b")));
            List<Boolean> added = results.stream().map(f -> {
                try {
                    return f.get();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.toList());
            assertEquals(1, added.stream().filter(Boolean::booleanValue).count(), added.toString());
        } finally {
            pool.shutdownNow();
        }
    }
}
