/*
 * Tests the lock helpers: named locks through Locker, FIFOMutex, StampedLockManager,
 * ReadWriteLockHolder, StampedLockHolder and ActionAndWait. It checks return values, and that
 * bodies sharing one key never overlap across a thread pool. It also checks that repeated key
 * names are rejected, that a timed read lock times out while a write is held, and that a stamped
 * read is redone under a read lock when a write intervenes or the read throws. The last test
 * checks that interrupting a waiting action keeps the thread's interrupt flag.
 */
package shz.core.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class LockerTest {

    @Test
    void namedLockRunsOneBodyAtATimeAndTimesOut() throws Exception {
        assertEquals(42, Locker.<Integer>apply(() -> 42, "order", 7));
        assertEquals(7, new FIFOMutex().<Integer>apply(() -> 7));
        assertEquals(1, StampedLockManager.INSTANCE.<Integer>applyWrite(() -> 1, "s"));

        AtomicInteger inside = new AtomicInteger(), max = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            List<Future<?>> fs = new ArrayList<>();
            // 16 tasks on 8 threads all lock key "k". Each body records how many bodies are inside
            // at once, and max must stay at 1.
            for (int i = 0; i < 16; i++)
                fs.add(pool.submit(() -> Locker.accept(() -> {
                    max.accumulateAndGet(inside.incrementAndGet(), Math::max);
                    // The 1 ms pause widens the window in which a second body would overlap if the
                    // lock did not exclude it.
                    LockSupport.parkNanos(1_000_000);
                    inside.decrementAndGet();
                }, "k")));
            // Waiting with a timeout turns a deadlock into a failure instead of a hang, and get
            // rethrows anything a body threw.
            for (Future<?> f : fs) f.get(5, TimeUnit.SECONDS);
        } finally {
            pool.shutdownNow();
        }
        assertEquals(1, max.get());

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Locker.applies(() -> 1, "order", Key.of("id", "7"), Key.of("id", "8")));
        assertEquals("存在死锁风险,请确保锁键唯一", e.getMessage());

        // 写锁被另一线程持有时, 限时读锁超时
        ReadWriteLockHolder holder = new ReadWriteLockHolder();
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread writer = new Thread(() -> holder.acceptWrite(() -> {
            held.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }));
        writer.start();
        // The timed read is tried only once the writer is known to hold the write lock.
        held.await(5, TimeUnit.SECONDS);
        assertThrows(PRException.class, () -> holder.applyRead(() -> 1, 50, TimeUnit.MILLISECONDS));
        release.countDown();
        writer.join(5000);
        // After release, the same 50 ms read succeeds and returns the body's value.
        assertEquals(1, holder.applyRead(() -> 1, 50, TimeUnit.MILLISECONDS));
    }

    @Test
    void stampedReadRunsAgainUnderReadLockWhenAWriteHappenedDuringIt() {
        StampedLockHolder holder = new StampedLockHolder();
        int[] value = {0};
        AtomicInteger runs = new AtomicInteger();
        int read = holder.applyRead(() -> {
            // 首次读取期间另一线程完成一次写入, 乐观读的结果应作废
            if (runs.getAndIncrement() == 0) {
                // The join returns promptly only if the first, optimistic run holds nothing that
                // blocks the writer. The value read in that run is 0 and must then be discarded.
                Thread t = new Thread(() -> holder.acceptWrite(() -> value[0] = 1));
                t.start();
                try {
                    t.join(5000);
                } catch (InterruptedException ignored) {
                }
            }
            return value[0];
        }, 0, TimeUnit.MILLISECONDS);
        assertEquals(1, read);
        // Two runs: the invalidated optimistic run, then the repeat under the read lock, which
        // sees 1.
        assertEquals(2, runs.get());
    }

    @Test
    void stampedReadThatFailsDuringAWriteRunsAgainUnderReadLock() {
        StampedLockHolder holder = new StampedLockHolder();
        List<Integer> list = new ArrayList<>(List.of(1));
        AtomicInteger runs = new AtomicInteger();
        int[] sum = new int[1];
        // 首次遍历期间另一线程写入列表, 遍历抛出ConcurrentModificationException, 应在读锁下重读
        Runnable walk = () -> {
            sum[0] = 0;
            // Adding to the ArrayList while it is iterated makes the next step throw
            // ConcurrentModificationException. The holder must absorb that and redo the walk under
            // the read lock, giving 1 + 2 = 3.
            for (int v : list) {
                sum[0] += v;
                if (runs.getAndIncrement() == 0) {
                    Thread t = new Thread(() -> holder.acceptWrite(() -> list.add(2)));
                    t.start();
                    try {
                        t.join(5000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        assertEquals(3, holder.<Integer>applyRead(() -> {
            walk.run();
            return sum[0];
        }, 0, TimeUnit.MILLISECONDS));
        // Resetting runs makes the second walk trigger another add, so the list becomes [1, 2, 2]
        // and the redone walk sums to 5.
        runs.set(0);
        holder.acceptRead(walk, 0, TimeUnit.MILLISECONDS);
        assertEquals(5, sum[0]);
    }

    @Test
    void interruptedWaitKeepsTheFlagAndSkipsTheSleep() throws InterruptedException {
        ActionAndWait actionAndWait = new ActionAndWait(new ReentrantLock(), 5000);
        boolean[] interrupted = new boolean[1];
        Thread t = new Thread(() -> {
            actionAndWait.execute(() -> null);
            interrupted[0] = Thread.currentThread().isInterrupted();
        });
        t.start();
        while (!actionAndWait.isRunning()) Thread.sleep(1);
        t.interrupt();
        // A 2 s join is shorter than the 5000 given to the constructor, so a dead thread here
        // shows the wait ended early on the interrupt.
        t.join(2000);
        assertFalse(t.isAlive());
        assertTrue(interrupted[0]);
    }
}
