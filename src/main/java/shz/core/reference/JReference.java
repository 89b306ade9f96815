/*
 * Long counterpart of IReference: a volatile long holder with the same getAnd and andGet families;
 * because the field is volatile, each single read or write of value is atomic even where 64-bit
 * accesses may be split.
 */
package shz.core.reference;

/**
 * long 引用
 */
public final class JReference {
    /**
     * 值域
     */
    public volatile long value;

    /**
     * 构造
     */
    public JReference() {

    }

    /**
     * 构造
     *
     * @param value 值
     */
    public JReference(long value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public long get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(long value) {
        this.value = value;
    }

    /**
     * 返回旧值并设置新值
     */
    public long getAndSet(long newValue) {
        long temp = value;
        value = newValue;
        return temp;
    }

    /**
     * 返回值并累加1(result = value++)
     */
    public long getAndIncrement() {
        long temp = value;
        // From Long.MAX_VALUE this wraps to Long.MIN_VALUE without error.
        ++value;
        return temp;
    }

    /**
     * 返回值并递减1(result = value--)
     */
    public long getAndDecrement() {
        long temp = value;
        --value;
        return temp;
    }

    /**
     * 返回旧值并将当前值累加指定问值(当前值 += delta)
     */
    public long getAndAdd(long delta) {
        // Example: with value 5, getAndAdd(10) returns 5 and stores 15.
        long temp = value;
        value += delta;
        return temp;
    }

    /**
     * 将当前值累加1并返回增加后的值(result = ++value)
     */
    public long incrementAndGet() {
        return ++value;
    }

    /**
     * 将当前值递减1并返回递减后的值(result = --value)
     */
    public long decrementAndGet() {
        return --value;
    }

    /**
     * 将当前值累加指定问值并返回结果值(当前值 += delta)
     */
    public long addAndGet(long delta) {
        // Returns the stored sum; a negative delta subtracts.
        return value += delta;
    }
}
