/*
 * Produces snowflake-style long ids whose layout comes from an IdInfo: from the top, the
 * milliseconds since startTimestamp, then the datacenter id, the worker id and the sequence bits.
 * The constructor checks the bit widths and node ids and pre-shifts the two node ids. next() adds
 * the clock and a per-millisecond sequence, and analyze() splits an id back into those parts using
 * the same widths and startTimestamp. lastTimestamp is kept per instance, can be restored through
 * its setter, and is reported to the overridable saveLastTimestamp hook.
 */
package shz.core.id;

import shz.core.ToString;

/**
 * snowflake id生成器
 */
public class SFIdProducer implements IdProducer<Long,IdInfo> {
    // region fields
    /**
     * 默认生产者
     */
    public static final SFIdProducer DEFAULT = new SFIdProducer(new IdInfo());

    /**
     * 总bit数
     */
    private final long totalBits;

    /**
     * id信息
     */
    protected final IdInfo idInfo;

    /**
     * 数据中心id结果位
     */
    private final long datacenterIdResult;
    /**
     * 工作节点id结果位
     */
    private final long workerIdResult;

    /**
     * 起始时间戳(毫秒)
     */
    protected long startTimestamp = 1604764800000L;

    /**
     * 上一次生成时间戳
     */
    private long lastTimestamp;
    /**
     * 序列值
     */
    private long sequence;
    // endregion

    // region 构造函数
    public SFIdProducer(IdInfo idInfo) {
        // id总bit数
        this.totalBits = idInfo.datacenterIdBits + idInfo.workerIdBits + idInfo.timestampBits + idInfo.sequenceBits;
        // The four widths together must total 52 to 63 bits, which leaves the sign bit of a long
        // unused.
        if (totalBits > 63L || totalBits < 52L) {
            throw new IllegalArgumentException("id位数取值范围:52-63");
        }

        // ~(-1L << bits) is the largest value that fits in that many bits; e.g. 5 datacenter bits
        // allow 0 to 31.
        if (idInfo.datacenterId > ~(-1L << idInfo.datacenterIdBits) || idInfo.datacenterId < 0) {
            throw new IllegalArgumentException(ToString.format("中心节点取值范围:0-%d", ~(-1L << idInfo.datacenterIdBits)));
        }

        if (idInfo.workerId > ~(-1L << idInfo.workerIdBits) || idInfo.workerId < 0) {
            throw new IllegalArgumentException(ToString.format("工作节点取值范围:0-%d", ~(-1L << idInfo.workerIdBits)));
        }

        this.idInfo = idInfo;

        // E.g. with 12 sequence bits and 5 worker bits, datacenter 1 becomes 1 << 17 = 131072 and
        // worker 2 becomes 2 << 12 = 8192, ready to OR into every id.
        this.datacenterIdResult = this.idInfo.datacenterId << (this.idInfo.sequenceBits + this.idInfo.workerIdBits);
        this.workerIdResult = this.idInfo.workerId << this.idInfo.sequenceBits;
    }
    // endregion

    // region setter
    public final void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public final void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    protected void saveLastTimestamp(long lastTimestamp) {
    }
    // endregion

    // region id生成&解析
    /**
     * 生成id
     *
     * @return id {@link Long}
     */
    @Override
    public final synchronized Long next() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(ToString.format("时钟回拨:%d毫秒", lastTimestamp - timestamp));
        }
        if (timestamp == lastTimestamp) {
            // Within the same millisecond the sequence advances modulo 2^sequenceBits; wrapping to
            // 0 means this millisecond is used up, and the loop below busy-waits until the clock
            // moves past lastTimestamp.
            sequence = sequence + 1 & ~(-1L << idInfo.sequenceBits);
            if (sequence == 0) {
                // 序列用尽, 等待下一毫秒
                while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
                }
                saveLastTimestamp(timestamp);
            }
        } else {
            sequence = 0L;
            saveLastTimestamp(timestamp);
        }
        this.lastTimestamp = timestamp;
        // Offset bits that would land at or above totalBits are cleared, so only the low part of a
        // large clock offset survives.
        return ((timestamp - startTimestamp) << (idInfo.sequenceBits + idInfo.workerIdBits + idInfo.datacenterIdBits)) & ~(-1L << totalBits)
                | datacenterIdResult
                | workerIdResult | sequence;
    }

    @Override
    public final IdInfo analyze(Long id) {
        if (id == null) {
            return null;
        }
        final IdInfo idInfo = new IdInfo();
        // Each field is read back with the same shifts as next(); startTimestamp is added back to
        // the offset to give an epoch millisecond value.
        idInfo.timestamp = (id >>> (this.idInfo.sequenceBits + this.idInfo.workerIdBits + this.idInfo.datacenterIdBits)) + startTimestamp;
        idInfo.datacenterId = id >>> (this.idInfo.sequenceBits + this.idInfo.workerIdBits) & ~(-1L << this.idInfo.datacenterIdBits);
        idInfo.workerId = id >>> this.idInfo.sequenceBits & ~(-1L << this.idInfo.workerIdBits);
        idInfo.sequence = id & ~(-1L << this.idInfo.sequenceBits);
        idInfo.datacenterIdBits = this.idInfo.datacenterIdBits;
        idInfo.workerIdBits = this.idInfo.workerIdBits;
        idInfo.timestampBits = this.idInfo.timestampBits;
        idInfo.sequenceBits = this.idInfo.sequenceBits;
        return idInfo;
    }
    // endregion
}
