/*
 * Exercises a queue acceptor, which hands each pushed item to execute on its own thread, and a
 * delay queue, which runs each entry's action once its timestamp has passed unless the entry was
 * first cancelled by id. Each test creates its queue under its own name and stops it in finally
 * with stop(10, 10), so a failed assertion does not leave worker threads running into the next
 * test. Waits use latches with a two-second ceiling rather than fixed sleeps. The one exception is
 * where a test must show that nothing further happens.
 */
package shz.core.accept;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DelayQueueTest {

    /**
     * Builds an anonymous SimpleEntry due at timestamp whose getId returns the given id, which may
     * be null, and whose action0 runs the supplied Runnable, so a test can observe when and how
     * often the queue fires it.
     */
    static DelayQueue.Entry entry(long timestamp, String id, Runnable action) {
        return new DelayQueue.SimpleEntry(timestamp) {
            @Override
            public String getId() {
                return id;
            }

            @Override
            protected void action0() {
                action.run();
            }
        };
    }

    @Test
    void consumersGetPushedItemsAndDelayedTasksRunOnceUnlessCancelled() throws InterruptedException {
        List<Integer> got = new CopyOnWriteArrayList<>();
        CountDownLatch three = new CountDownLatch(3);
        // execute runs on the acceptor's thread while the test thread reads got, hence the
        // copy-on-write list; the latch reaching zero means all three items arrived.
        QueueAcceptor<Integer> acceptor = new QueueAcceptor<>("DelayQueueTest-qa") {
            @Override
            protected void execute(Integer t) {
                got.add(t);
                three.countDown();
            }
        };
        DelayQueue<DelayQueue.Entry> queue = new DelayQueue<>("DelayQueueTest-dq");
        try {
            acceptor.push(1);
            // Pushing a list delivers its elements as separate items, so the expected arrival
            // order is 1, 2, 3.
            acceptor.push(List.of(2, 3));
            assertTrue(three.await(2, TimeUnit.SECONDS));
            assertEquals(List.of(1, 2, 3), got);

            long now = System.currentTimeMillis();
            AtomicInteger runs = new AtomicInteger(), cancelled = new AtomicInteger();
            CountDownLatch ran = new CountDownLatch(1);
            assertTrue(queue.push(entry(now + 50, "x", cancelled::incrementAndGet)));
            assertTrue(queue.push(entry(now + 150, null, () -> { runs.incrementAndGet(); ran.countDown(); })));
            // The first cancel removes the pending entry and returns true; the second finds
            // nothing and returns false.
            assertTrue(queue.cancel("x"));
            assertFalse(queue.cancel("x"));
            assertTrue(ran.await(2, TimeUnit.SECONDS));
            // Confirms the entry without an id did not fire before its timestamp.
            assertTrue(System.currentTimeMillis() >= now + 150);
            // The extra 50 ms gives a repeated run, or a run of the cancelled entry, time to show
            // up before the counters are checked.
            Thread.sleep(50);
            assertEquals(1, runs.get());
            assertEquals(0, cancelled.get());
        } finally {
            acceptor.stop(10, 10);
            queue.stop(10, 10);
        }
    }

    @Test
    void entriesWithAndWithoutIdMayShareAMillisecond() throws InterruptedException {
        DelayQueue<DelayQueue.Entry> queue = new DelayQueue<>("DelayQueueTest-same-ms");
        try {
            long at = System.currentTimeMillis() + 50;
            CountDownLatch ran = new CountDownLatch(4);
            // Two adjacent milliseconds each hold one entry with an id and one without; all four
            // must fire, so neither kind may displace the other at the same time.
            assertTrue(queue.push(entry(at, null, ran::countDown)));
            assertTrue(queue.push(entry(at, "a", ran::countDown)));
            assertTrue(queue.push(entry(at + 1, "b", ran::countDown)));
            assertTrue(queue.push(entry(at + 1, null, ran::countDown)));
            assertTrue(ran.await(2, TimeUnit.SECONDS));
        } finally {
            queue.stop(10, 10);
        }
    }

    @Test
    void cancelWhileItsBucketRunsFindsNothing() throws InterruptedException {
        DelayQueue<DelayQueue.Entry> queue = new DelayQueue<>("DelayQueueTest-cancel-running");
        try {
            // 同一时刻的两个任务: 先运行者阻塞时, 另一者所在的桶已被取出
            CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1), ran = new CountDownLatch(2);
            // first is a one-element array so the lambda can write to it; the first action to run
            // records its id and blocks on release, and the second action, seeing first already
            // set, only counts down.
            String[] first = new String[1];
            long at = System.currentTimeMillis() + 50;
            for (String id : List.of("a", "b")) {
                assertTrue(queue.push(entry(at, id, () -> {
                    if (first[0] == null) {
                        first[0] = id;
                        running.countDown();
                        try {
                            release.await(2, TimeUnit.SECONDS);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    ran.countDown();
                })));
            }
            assertTrue(running.await(2, TimeUnit.SECONDS));
            // While the first action is blocked, cancelling the other id is expected to return
            // false, because its time has come; ran reaching zero after release shows that it
            // still runs.
            assertFalse(queue.cancel(first[0].equals("a") ? "b" : "a"));
            release.countDown();
            assertTrue(ran.await(2, TimeUnit.SECONDS));
        } finally {
            queue.stop(10, 10);
        }
    }

    @Test
    void runsTasksAgainAfterStopAndStart() throws InterruptedException {
        DelayQueue<DelayQueue.Entry> queue = new DelayQueue<>("DelayQueueTest-restart");
        try {
            // Stop and then start on the same instance; the entry firing afterwards shows that the
            // restarted queue has a working worker.
            queue.stop(10, 10);
            Thread.sleep(50);
            queue.start();
            assertFalse(queue.isStop());
            CountDownLatch ran = new CountDownLatch(1);
            assertTrue(queue.push(entry(System.currentTimeMillis() + 10, null, ran::countDown)));
            assertTrue(ran.await(2, TimeUnit.SECONDS));
        } finally {
            queue.stop(10, 10);
        }
    }
}
