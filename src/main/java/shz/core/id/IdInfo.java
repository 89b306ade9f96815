/*
 * Holds the bit widths and the decoded parts of a snowflake-style id. The widths default to 5, 5,
 * 41 and 12 bits, 63 in total, leaving the sign bit of a long unused.
 */
package shz.core.id;

import java.io.Serializable;

/**
 * snowflake id信息(位数及各部分的值)
 */
public class IdInfo implements Serializable {
    private static final long serialVersionUID = -3365810471290613577L;
    /**
     * 数据中心id位数
     */
    public long datacenterIdBits = 5L;
    /**
     * 工作节点id位数
     */
    public long workerIdBits = 5L;
    /**
     * 时间戳位数
     */
    public long timestampBits = 41L;
    /**
     * 序列位数
     */
    public long sequenceBits = 12L;

    /**
     * 数据中心id
     */
    public long datacenterId;
    /**
     * 工作节点id
     */
    public long workerId;
    /**
     * 时间戳(毫秒)
     */
    public long timestamp;
    /**
     * 序列值
     */
    public long sequence;

    /**
     * Only the four decoded values are printed; the bit widths are left out.
     */
    @Override
    public String toString() {
        return "IdInfo{" +
                "datacenterId=" + datacenterId +
                ", workerId=" + workerId +
                ", timestamp=" + timestamp +
                ", sequence=" + sequence +
                '}';
    }
}
