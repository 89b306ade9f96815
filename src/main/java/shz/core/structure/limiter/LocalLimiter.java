/*
 * Counts an AtomicLong down from a positive limit; the check methods decrement it without locking,
 * and reset refills it only after it has dropped to zero or below.
 */
package shz.core.structure.limiter;

import java.util.concurrent.atomic.AtomicLong;

import shz.core.NullHelp;

/**
 * 数量限制 - 本地适用
 */
public final class LocalLimiter implements Limiter {

    private static final long serialVersionUID = 2189576168367358584L;

    private final long limit;
    private final AtomicLong limiter;

    /**
     *
     * @param limit 限制的数量, 必须大于 0
     */
    public LocalLimiter(long limit) {

        NullHelp.requireNon(limit <= 0);

        this.limit = limit;
        this.limiter = new AtomicLong(limit);
    }


    @Override
    public boolean isLimit() {
        return limiter.get() <= 0;
    }

    @Override
    public boolean isLimitAfter() {
        // With limit 2 this gives false and then true, because the call that takes the last unit
        // already reports the limit.
        return isLimit() || limiter.decrementAndGet() <= 0;
    }

    @Override
    public boolean isLimitBefore() {
        return isLimit() || limiter.decrementAndGet() < 0;
    }

    @Override
    public void reset(){
        if(isLimit()){
            synchronized (this) {
                if (isLimit()) limiter.set(limit);
            }
        }
    }

}
