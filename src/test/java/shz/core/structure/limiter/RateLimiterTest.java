/*
 * Tests a local counter that allows a fixed number of calls until reset, and a rate limiter whose
 * permits are drained and then refilled over time.
 */
package shz.core.structure.limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RateLimiterTest {

    /**
     * Counts allowed calls up to the first limited one, which gives the permits available at that
     * moment.
     */
    static int drain(RateLimiter limiter) {
        int n = 0;
        while (!limiter.isLimit()) n++;
        return n;
    }

    @Test
    void limitersCountAndRefill() throws InterruptedException {
        LocalLimiter local = new LocalLimiter(2);
        assertFalse(local.isLimitBefore());
        assertFalse(local.isLimitBefore());
        // Created with 2, so the third call is limited.
        assertTrue(local.isLimitBefore());
        local.reset();
        assertFalse(local.isLimit());

        RateLimiter limiter = new RateLimiter();
        limiter.setPermits(10);
        assertEquals(10, drain(limiter));
        Thread.sleep(250);
        int refilled = drain(limiter);
        // At one permit per 100 ms, 250 ms gives about two; the check only bounds the count
        // between 1 and 10.
        assertTrue(refilled >= 1 && refilled <= 10, "refilled " + refilled);
    }

    @Test
    void refillKeepsThePermittedRate() throws InterruptedException {
        RateLimiter limiter = new RateLimiter();
        limiter.setPermits(10);
        drain(limiter);
        // 每100毫秒补充一个许可
        Thread.sleep(300);
        assertTrue(drain(limiter) >= 1);
        // A second wait checks that refill goes on after an earlier refill.
        Thread.sleep(300);
        assertTrue(drain(limiter) >= 1);
    }
}
