package shz.core.thread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class SyncRequest<T> {

    private volatile T response;

    private final CountDownLatch latch;

    /**
     * State is 0 when created, 1 while a caller waits, and 2 once a reply or a timeout has claimed
     * it.
     */
    private final AtomicInteger state;

    public SyncRequest() {
        this.latch = new CountDownLatch(1);
        this.state = new AtomicInteger();
    }

    /**
     * 创建请求
     */
    public static <T> SyncRequest<T> of() {
        return new SyncRequest<>();
    }

    /**
     * 同步等待回复

     * @param timeout 超时时长
     * @param unit    时间单位

     * @return 回复对象
     */
    public T waitFor(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException {
        // This only moves 0 to 1. If reach already ran, the state stays 2 and the reply is
        // returned.
        state.compareAndSet(0, 1);
        try {
            if (timeout <= 0) {
                latch.await();
            } else {
                latch.await(timeout, unit);
            }
        } catch (InterruptedException e) {
            // An interrupt is rethrown only if no reply has claimed the state. Otherwise the reply
            // is still collected and the interrupt flag is set again.
            if (state.get() == 1) {
                throw e;
            }
            Thread.currentThread().interrupt();
        }
        // Whichever side wins this move to 2 decides the outcome. A timeout here makes every later
        // reach return false.
        if (state.compareAndSet(1, 2)) {
            throw new TimeoutException();
        } else {
            // reach sets state 2 before countDown, so wait here until the latch is released.
            boolean interrupted = false;
            while (latch.getCount() != 0) {
                try {
                    latch.await(500, TimeUnit.MICROSECONDS);
                } catch (InterruptedException ignore) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return response;
        }
    }

    /**
     * 响应请求发送回复

     * @param response 回复对象

     * @return 是否响应成功
     */
    public boolean reach(T response) {
        // Only the first call can succeed. It fails once a timeout or an earlier reply has set
        // state 2.
        if (state.compareAndSet(1, 2) || state.compareAndSet(0, 2)) {
            this.response = response;
            latch.countDown();
            return true;
        } else {
            return false;
        }
    }

}
