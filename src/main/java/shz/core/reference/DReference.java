/*
 * Mutable holder of a single volatile double, with a public field, plain get and set, and compound
 * update methods built from separate reads and writes.
 */
package shz.core.reference;

/**
 * double 引用
 */
public final class DReference {
    /**
     * 值域
     */
    public volatile double value;

    /**
     * 构造
     */
    public DReference() {

    }

    /**
     * 构造
     *
     * @param value 值
     */
    public DReference(double value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public double get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(double value) {
        this.value = value;
    }

    /**
     * 返回旧值并设置新值
     */
    public double getAndSet(double newValue) {
        double temp = value;
        value = newValue;
        return temp;
    }

    /**
     * 返回旧值并将当前值累加指定问值(当前值 += delta)
     */
    public double getAndAdd(final double delta) {
        // Example: with value 1.5, getAndAdd(2.0) returns 1.5 and leaves 3.5.
        double temp = value;
        value += delta;
        return temp;
    }

    /**
     * 将当前值累加指定问值并返回结果值(当前值 += delta)
     */
    public double addAndGet(final double delta) {
        // Returns the sum after storing it; adding NaN makes the value NaN from then on.
        return value += delta;
    }
}
