/*
 * Tests the thread helpers: fixed and scheduled pools built from config objects, finding a running
 * worker by name and id, and deadlock reporting. It also tests the one-shot request-reply handoff
 * with a late reply, an early reply under a pending interrupt, and a timeout.
 */
package shz.core.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class ThreadHelpTest {

    @Test
    void poolsThreadLookupAndRequestReply() throws Exception {
        ThreadPoolExecutor pool = ThreadHelp.fixed(TPConfig.fixed(TFConfig.custom("ThreadHelpTest-fx")).corePoolSize(2));
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        try {
            assertEquals(2, pool.getCorePoolSize());
            // The fixed pool sets its maximum to the core size of 2.
            assertEquals(2, pool.getMaximumPoolSize());
            pool.execute(() -> {
                worker[0] = Thread.currentThread();
                started.countDown();
                try {
                    // The worker blocks here so that it is still alive while it is looked up by
                    // name and id.
                    release.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
            assertTrue(started.await(2, TimeUnit.SECONDS));
            // The first worker's name is the configured prefix followed by " - 1".
            assertSame(worker[0], ThreadHelp.getThreadByName("ThreadHelpTest-fx - 1"));
            assertSame(worker[0], ThreadHelp.getThreadById(worker[0].getId()));
            assertNull(ThreadHelp.getDeadlockedThreadInfo());
        } finally {
            // Released in finally so the worker ends even if an assertion fails.
            release.countDown();
            pool.shutdown();
        }

        SyncRequest<String> request = SyncRequest.of();
        Thread replier = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            request.reach("pong");
        });
        replier.start();
        assertEquals("pong", request.waitFor(2, TimeUnit.SECONDS));

        SyncRequest<String> answered = SyncRequest.of();
        assertTrue(answered.reach("early"));
        Thread.currentThread().interrupt();
        // The reply is already there, so waitFor returns it despite the pending interrupt.
        assertEquals("early", answered.waitFor(2, TimeUnit.SECONDS));
        // The interrupt flag must survive waitFor; interrupted() also clears it for the rest of
        // the test.
        assertTrue(Thread.interrupted());

        SyncRequest<String> unanswered = SyncRequest.of();
        assertThrows(TimeoutException.class, () -> unanswered.waitFor(50, TimeUnit.MILLISECONDS));
        // After a timeout the request accepts no reply, so reach returns false.
        assertFalse(unanswered.reach("late"));
    }

    @Test
    void scheduledPoolKeepsKeepAliveInItsUnit() {
        ScheduledExecutorService pool = ThreadHelp.scheduled(TPConfig.scheduled(TFConfig.custom("ThreadHelpTest-sc"))
                .corePoolSize(1).keepAliveTime(5).unit(TimeUnit.SECONDS));
        try {
            // The cast relies on the scheduled service being a ThreadPoolExecutor, and 5 seconds
            // must read back as 5 in the same unit.
            assertEquals(5, ((ThreadPoolExecutor) pool).getKeepAliveTime(TimeUnit.SECONDS));
        } finally {
            pool.shutdown();
        }
    }
}
