/*
 * Byte units whose field is the power of two they stand for, so conversion and formatting reduce
 * to shifts by multiples of 10. format picks the largest unit whose shift leaves a nonzero
 * quotient and delegates to that unit's toString, which prints the whole part plus an optional
 * rounded fraction.
 */
package shz.core.enums;

import shz.core.NumberHelp;

/**
 * 字节单位
 *
 * @serial 单位1024
 */
public enum ByteUnit implements SimpleOrdinalEnum {
    TB(40),
    GB(30),
    MB(20),
    KB(10),
    B(0) {
        @Override
        public String toString(long size, int scale) {
            // Bytes have no fraction, so scale is ignored and the raw count is printed.
            return size + super.name();
        }
    },
    ;

    private final Integer n;

    ByteUnit(Integer n) {
        this.n = n;
    }

    /**
     * 转换单位
     *
     * @param val  当前尺寸
     * @param unit {@link ByteUnit}
     */
    public double toUnit(double val, ByteUnit unit) {
        // Example: GB to MB gives delta 10, so 2 GB becomes 2 * 1024 = 2048 MB; a negative delta
        // divides instead.
        int delta = n - unit.n;
        if (delta == 0) return val;
        return delta > 0 ? val * (1L << delta) : val / (1L << -delta);
    }

    /**
     * 转换为字节 {@link ByteUnit#B}
     */
    public long toBytes(double val) {
        return (long) (n == 0 ? val : val * (1L << n));
    }

    public String toString(long size, int scale) {
        // The unsigned shift gives the whole units, and the mask ~(~0L << n) keeps the low n bits
        // as the remainder; for 1536 bytes in KB that is 1 whole and 512 / 1024 = 0.5 as the
        // fraction.
        StringBuilder sb = new StringBuilder().append(size >>> n);
        if (scale > 0) {
            String s = NumberHelp.setScale(1.0 * (size & ~(~0L << n)) / (1L << n), scale);
            // A fraction that rounds up to 1 carries into the integer part.
            if (s.charAt(0) == '1') sb = new StringBuilder().append((size >>> n) + 1);
            sb.append(s, 1, s.length());
        }
        return sb.append(name()).toString();
    }

    /**
     * @see #toString(long, int)
     */
    public String toString(long size) {
        return toString(size, 3);
    }

    /**
     * 根据尺寸格式化自动匹配最合适的单位
     * 该方法约定浮点数最大的保留小数点后的数字位数
     */
    public static String format(long size, int scale) {
        // Checks run from the largest shift to the smallest; for 5,000,000, >>> 30 is 0 but >>> 20
        // is 4, so MB is chosen.
        if (size >>> 40 > 0) return TB.toString(size, scale);
        if (size >>> 30 > 0) return GB.toString(size, scale);
        if (size >>> 20 > 0) return MB.toString(size, scale);
        if (size >>> 10 > 0) return KB.toString(size, scale);
        return B.toString(size, scale);
    }

    /**
     * @see #format(long, int)
     */
    public static String format(long size) {
        return format(size, 3);
    }
}
