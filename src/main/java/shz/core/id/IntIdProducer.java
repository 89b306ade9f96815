/*
 * Generates positive int ids from a seconds clock, allowing four ids per second: seconds since
 * startTimestamp fill the upper bits and a 2-bit sequence fills the lowest two. When a second's
 * four values run out, next() borrows the following second by raising adviceSecond, and it lowers
 * that offset again as real time catches up. Subclasses can persist lastTimestamp and adviceSecond
 * through the empty save hooks and restore them with the setters.
 */
package shz.core.id;

import shz.core.ToString;

/**
 * int id生成器, 最低两位表示序列值
 */
public class IntIdProducer implements IdProducer<Integer,Object> {
    // region fields
    /**
     * 起始时间戳(秒)
     */
    protected int startTimestamp = 1604764800;

    /**
     * 上一次生成时间戳
     */
    private int lastTimestamp;
    /**
     * 序列值
     */
    private int sequence;

    /**
     * 建议时间值
     */
    private int adviceSecond;
    // endregion

    // region setter
    public final void setStartTimestamp(int startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public final void setLastTimestamp(int lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    protected void saveLastTimestamp(int lastTimestamp) {
    }

    public final void setAdviceSecond(int adviceSecond) {
        this.adviceSecond = adviceSecond;
    }

    protected void saveAdviceSecond(int adviceSecond) {
    }
    // endregion

    // region id生成&解析
    /**
     * 生成id
     *
     * @return id {@link Integer}
     */
    @Override
    public final synchronized Integer next() {
        int timestamp = (int) (System.currentTimeMillis() / 1000) + adviceSecond;
        int delta = timestamp - this.lastTimestamp;
        if (delta < 0) {
            // 时钟回拨
            throw new RuntimeException(ToString.format("时钟回拨:%d秒", this.lastTimestamp - timestamp));
        }
        if (delta == 0) {
            // Parses as (sequence + 1) & 3, so a return to 0 means all four values of this second
            // are used.
            sequence = sequence + 1 & 3;
            if (sequence == 0) {
                // 调整建议时间
                adviceSecond++;
                timestamp++;

                saveAdviceSecond(adviceSecond);
                saveLastTimestamp(timestamp);
            }
        } else {
            sequence = 0;
            // E.g. with adviceSecond 2 and 3 real seconds passed since the last id, delta is 3,
            // which gives max(0, 2 - 3 + 1) = 0, so ids fall back to the real clock.
            if (adviceSecond > 0) {
                // 存在建议时间偏移, 调整建议时间 = 当前建议时间 - 时间差 + 1
                adviceSecond = Math.max(0, adviceSecond - delta + 1);
                // 修正当前时间
                timestamp = (int) (System.currentTimeMillis() / 1000) + adviceSecond;
                saveAdviceSecond(adviceSecond);
            }
            saveLastTimestamp(timestamp);
        }
        this.lastTimestamp = timestamp;
        // Masking with 0x7FFFFFFF clears the sign bit; e.g. 10 seconds after start with sequence 1
        // gives 40 | 1 = 41.
        return (timestamp - startTimestamp) << 2 & 0x7FFFFFFF | sequence;
    }

    @Override
    public final Object analyze(Integer integer) {
        return null;
    }
    // endregion
}
