/*
 * Tests Runner and ToSupplier. Runner pushes source elements through an optional filter into
 * batches for a consumer, and ToSupplier turns a source into a pull-style supplier that returns
 * null at the end. Several tests rerun a scenario many times to expose end-of-batch races. They
 * check that failures from source, consumer or mapping reach the caller, that interruption neither
 * loses tasks nor leaves the collector thread running, and that a source calling back from many
 * threads loses nothing. The class-level 20 s timeout keeps a hang from stalling the suite.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import shz.core.function.ActionRunner;
import shz.core.reference.ZReference;

@Timeout(20)
class RunnerTest {

    /**
     * Pulls until the supplier returns null, so it relies on null marking the end.
     */
    private static List<Integer> drain(Supplier<Integer> s) {
        List<Integer> out = new ArrayList<>();
        for (Integer e; (e = s.get()) != null; ) out.add(e);
        return out;
    }

    @Test
    void pipelinesCountsSmoothingAndSuppliers() {
        List<List<Integer>> batches = new CopyOnWriteArrayList<>();
        // The filter keeps even numbers. With batch size 0 and no executor, both kept elements
        // arrive in one batch, [2, 4].
        Runner.run(List.of(1, 2, 3, 4), batches::add, e -> e % 2 == 0, 0, null);
        assertEquals(List.of(List.of(2, 4)), batches);

        // 2 + 3 = 5; the third supplier's -1 does not lower the total.
        assertEquals(5L, Runner.count(List.<LongSupplier>of(() -> 2L, () -> 3L, () -> -1L)));

        List<Integer> seen = new ArrayList<>();
        long start = System.currentTimeMillis();
        // Two elements are spread over 100 ms; the 80 ms check leaves slack for timer granularity.
        Runner.smooth(List.of(1, 2), seen::add, 100);
        assertEquals(List.of(1, 2), seen);
        assertTrue(System.currentTimeMillis() - start >= 80);

        assertEquals(List.of(4, 5), drain(ToSupplier.normal(new int[]{4, 5})));
        assertEquals(List.of(4, 5), drain(ToSupplier.concurrent(new int[]{4, 5})));
        ZReference stop = new ZReference();
        // Each line is mapped with getInteger. "x" yields null and is skipped, and stop is set
        // once the reader is exhausted.
        Supplier<Integer> lines = ToSupplier.normal(new BufferedReader(new StringReader("1\nx\n3")),
                l -> NumberHelp.getInteger(l), stop);
        assertEquals(List.of(1, 3), drain(lines));
        assertTrue(stop.get());
    }

    /**
     * Repeated, as a consumer that checked for the end right after the collector's last swap, before
     * its future completed, used to wait for ever (about one run in two).
     */
    @Test
    void batchSwapKeepsEveryElementAndEnds() {
        // Each round uses batch size 3 on ten elements, so the last batch holds only 10. The push
        // consumer and both supplier kinds must all yield 1..10 in order.
        List<Integer> expected = IntStream.rangeClosed(1, 10).boxed().collect(Collectors.toList());
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (int i = 0; i < 50; i++) {
                List<Integer> consumed = new CopyOnWriteArrayList<>();
                Runner.run(expected, consumed::addAll, null, 3, null);
                assertEquals(expected, consumed);

                assertEquals(expected, drain(ToSupplier.normal(Runner.runner(expected), null, Function.identity(), 3, null)));
                assertEquals(expected, drain(ToSupplier.concurrent(Runner.runner(expected), null, Function.identity(), 3, null)));
            }
        });
    }

    @Test
    void failuresOfConsumerOrSourceReachTheCaller() throws InterruptedException {
        List<Integer> ten = IntStream.rangeClosed(1, 10).boxed().collect(Collectors.toList());
        Thread[] collector = new Thread[1];
        // The consumer throws on the first batch, and the error must reach the caller. The
        // collector thread started by the custom executor must then end within 2 s instead of
        // staying alive.
        assertThrows(IllegalStateException.class, () -> Runner.run(ten, b -> {
            throw new IllegalStateException();
        }, null, 3, r -> {
            collector[0] = new Thread(r);
            collector[0].setDaemon(true);
            collector[0].start();
        }));
        collector[0].join(2000);
        assertFalse(collector[0].isAlive());

        List<Integer> seen = new CopyOnWriteArrayList<>();
        // The source delivers 1 and then throws. The caller sees the exception, and the consumer
        // still received 1.
        ActionRunner<Integer> failing = c -> {
            c.accept(1);
            throw new IllegalStateException();
        };
        assertThrows(IllegalStateException.class, () -> Runner.run(failing, seen::addAll, null, 0, null));
        assertEquals(List.of(1), seen);
        // An Error from the source propagates as well, not only exceptions.
        ActionRunner<Integer> dying = c -> {
            c.accept(1);
            throw new AssertionError();
        };
        assertThrows(AssertionError.class, () -> Runner.run(dying, seen::addAll, null, 0, null));
        AtomicInteger ran = new AtomicInteger();
        // The first task throws but the second still runs, so ran is 1 when the exception reaches
        // the caller.
        List<Runnable> tasks = List.of(() -> {
            throw new IllegalStateException();
        }, ran::incrementAndGet);
        assertThrows(IllegalStateException.class, () -> Runner.run(tasks));
        assertEquals(1, ran.get());

        // Both supplier kinds hand out 1 and then surface the source's failure as a
        // RuntimeException on the next get.
        for (Supplier<Integer> s : List.of(ToSupplier.normal(failing, null, Function.identity(), 3, null),
                ToSupplier.concurrent(failing, null, Function.identity(), 3, null))) {
            assertEquals(1, s.get());
            assertThrows(RuntimeException.class, s::get);
        }

        // 采集端已结束后, 剩余元素的映射异常交给调用方, 其后的元素仍可取得
        Supplier<Integer> mapped = ToSupplier.normal(Runner.runner(List.of(0, 1, 2)), null, e -> {
            if (e == 1) throw new IllegalStateException();
            return e;
        }, 3, null);
        assertEquals(0, mapped.get());
        // The 100 ms pause gives the collector time to finish, so elements 1 and 2 are mapped on
        // the caller's side.
        Thread.sleep(100);
        assertThrows(IllegalStateException.class, mapped::get);
        assertEquals(2, mapped.get());
        assertNull(mapped.get());
    }

    @Test
    void interruptedRunStillWaitsForEveryTask() {
        AtomicInteger done = new AtomicInteger();
        List<Runnable> tasks = List.of(done::incrementAndGet, () -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            done.incrementAndGet();
        });
        // The interrupt flag is set before run. run must still wait for both tasks, including the
        // 300 ms one, and leave the flag set afterwards, which Thread.interrupted confirms.
        Thread.currentThread().interrupt();
        Runner.run(tasks, r -> new Thread(r).start());
        assertEquals(2, done.get());
        assertTrue(Thread.interrupted());
    }

    @Test
    void interruptedConsumerReleasesTheCollector() throws InterruptedException {
        for (boolean concurrent : new boolean[]{false, true}) {
            CountDownLatch go = new CountDownLatch(1);
            ActionRunner<Integer> five = c -> {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                for (int i = 1; i <= 5; i++) c.accept(i);
            };
            Thread[] collector = new Thread[1];
            Executor own = r -> {
                collector[0] = new Thread(r);
                collector[0].setDaemon(true);
                collector[0].start();
            };
            Supplier<Integer> s = concurrent ? ToSupplier.concurrent(five, null, Function.identity(), 1, own)
                    : ToSupplier.normal(five, null, Function.identity(), 1, own);
            // An interrupted first get must throw CompletionException. After the flag is cleared
            // and the source released, the collector must finish within 2 s rather than block
            // forever on a full batch of size 1.
            Thread.currentThread().interrupt();
            assertThrows(CompletionException.class, s::get);
            Thread.interrupted();
            go.countDown();
            collector[0].join(2000);
            assertFalse(collector[0].isAlive());
        }
    }

    @Test
    void sourceCallingBackFromSeveralThreadsLosesNothing() {
        List<Integer> data = IntStream.range(0, 100_000).boxed().collect(Collectors.toList());
        // The parallel stream calls the consumer from many threads. All 100,000 elements must be
        // counted exactly, in batches of 100, for each of the three paths and over 3 rounds.
        ActionRunner<Integer> parallel = c -> data.parallelStream().forEach(c);
        for (int i = 0; i < 3; i++) {
            AtomicInteger consumed = new AtomicInteger();
            Runner.run(parallel, b -> consumed.addAndGet(b.size()), null, 100, null);
            assertEquals(data.size(), consumed.get());
            assertEquals(data.size(), drain(ToSupplier.normal(parallel, null, Function.identity(), 100, null)).size());
            assertEquals(data.size(), drain(ToSupplier.concurrent(parallel, null, Function.identity(), 100, null)).size());
        }
    }
}
