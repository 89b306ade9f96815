/*
 * Allows up to permits calls per 1000 ms window by keeping a token counter that is refilled from
 * elapsed time. nextTag builds a time-ordered tag, which is the millisecond clock shifted left 22
 * bits plus a sequence within that millisecond. isLimit compares that tag with lastTag to decide
 * how many tokens to add, then tries to take one token. Only permits is serialized, and it stays
 * 0, meaning always limited, until setPermits is called.
 */
package shz.core.structure.limiter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 频率限制器 <br>
 * 默认s制
 */
public final class RateLimiter implements Serializable{

    private static final long serialVersionUID = -1381385458890998204L;

    private static final long sequenceBits = 22;

    private int permits;
    /**
     * 标识符标识 <br>
     * 高42位为时间戳标识 <br>
     * 低22位为执行序列
     */
    private transient AtomicLong lastTag = new AtomicLong();
    private transient AtomicInteger tokens = new AtomicInteger();

    private static final long period = 1000;

    private transient long lastTimestamp;
    private transient long sequence;

    /**
     * 设置每秒许可数
     * @throws IllegalArgumentException permits < 0
     */
    public void setPermits(int permits){
        if(permits < 0) throw new IllegalArgumentException();
        this.permits = permits;
    }

    private synchronized long nextTag() {
        long timestamp = System.currentTimeMillis();
        if (timestamp == lastTimestamp) {
            // The sequence wraps to 0 after 2^22 tags in one millisecond; the loop then spins
            // until the clock moves on, so tags stay unique and increasing.
            sequence = ((sequence + 1) & (1 << sequenceBits) - 1);
            if (sequence == 0)
                while (true) {
                    timestamp = System.currentTimeMillis();
                    if (timestamp > lastTimestamp) break;
                }
        } else sequence = 0;
        lastTimestamp = timestamp;

        return timestamp << sequenceBits | sequence;
    }

    public boolean isLimit() {
        long currentId = nextTag();
        long lastId = lastTag.get();

        long currentTime = (currentId >> sequenceBits);
        long lastTime = (lastId >> sequenceBits);

        long delta = currentTime - lastTime;

        // The first call sees lastTag 0, so it lands here; the thread that wins the CAS restarts
        // the window at now and refills tokens to permits.
        if (delta > period) {
            long currentTag = (currentTime << sequenceBits | (currentId & ((1 << sequenceBits) - 1)));
            if (lastTag.compareAndSet(lastId, currentTag))
                tokens.set(permits);
        }else{
            // With permits 10 and delta 250, pd is 2500, so add is 2 and lastTime moves forward
            // 200 ms; the leftover 50 ms counts toward the next token.
            long pd = permits * delta;
            if(pd >= period) {
                int add = (int)(pd / period);
                long currentTag = ((lastTime + (add * period / permits)) << sequenceBits | (currentId & ((1 << sequenceBits) - 1)));
                if (lastTag.compareAndSet(lastId, currentTag))
                    tokens.updateAndGet(t -> Math.min(permits, t + add));
            }
        }

        int ts;
        // Retries the CAS until it takes one token (not limited) or finds none left (limited).
        while((ts = tokens.get()) > 0){
            if(tokens.compareAndSet(ts, ts - 1))
                return false;
        }

        return true;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    /**
     * Transient fields come back null, so the atomics are rebuilt empty here and the next isLimit
     * call refills them.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        this.lastTag = new AtomicLong();
        this.tokens = new AtomicInteger();
    }

}
