/*
 * Mutable holder of a single volatile int offering swap, increment, decrement and add methods; the
 * getAnd forms return the value read before the update, and the andGet forms return the updated
 * value.
 */
package shz.core.reference;

/**
 * int值域
 */
public final class IReference {
    /**
     * 值域
     */
    public volatile int value;

    /**
     * 无参构造
     */
    public IReference() {

    }

    /**
     * 构造
     */
    public IReference(int value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public int get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(int value) {
        this.value = value;
    }

    /**
     * 设置新值并返回旧值
     */
    public int getAndSet(int newValue) {
        int temp = value;
        value = newValue;
        return temp;
    }

    /**
     * 返回值并累加1(result = value++)
     */
    public int getAndIncrement() {
        int temp = value;
        // Overflow wraps silently: from Integer.MAX_VALUE the stored value becomes
        // Integer.MIN_VALUE while MAX_VALUE is returned.
        ++value;
        return temp;
    }

    /**
     * 返回值并递减1(result = value--)
     */
    public int getAndDecrement() {
        int temp = value;
        --value;
        return temp;
    }

    /**
     * 返回旧值并将当前值累加指定问值(当前值 += delta)
     */
    public int getAndAdd(int delta) {
        // Example: with value 10, getAndAdd(-3) returns 10 and stores 7.
        int temp = value;
        value += delta;
        return temp;
    }

    /**
     * 将当前值累加1并返回增加后的值(result = ++value)
     */
    public int incrementAndGet() {
        return ++value;
    }

    /**
     * 将当前值递减1并返回递减后的值(result = --value)
     */
    public int decrementAndGet() {
        // From Integer.MIN_VALUE this wraps to Integer.MAX_VALUE.
        return --value;
    }

    /**
     * 将当前值累加指定问值并返回结果值(当前值 += delta)
     */
    public int addAndGet(int delta) {
        return value += delta;
    }
}
