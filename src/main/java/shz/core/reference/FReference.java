/*
 * Mutable holder of a single volatile float, mirroring DReference with get, set, swap and add
 * operations, each made of a plain read followed by a write.
 */
package shz.core.reference;

/**
 * float 引用
 */
public final class FReference {
    /**
     * 值域
     */
    public volatile float value;

    /**
     * 构造
     */
    public FReference() {

    }

    /**
     * 构造
     *
     * @param value 值
     */
    public FReference(float value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public float get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(float value) {
        this.value = value;
    }

    /**
     * 返回旧值并设置新值
     */
    public float getAndSet(float newValue) {
        float temp = value;
        value = newValue;
        return temp;
    }

    /**
     * 返回旧值并将当前值累加指定问值(当前值 += delta)
     */
    public float getAndAdd(float delta) {
        float temp = value;
        value += delta;
        return temp;
    }

    /**
     * 将当前值累加指定问值并返回结果值(当前值 += delta)
     */
    public float addAndGet(float delta) {
        // float has 24 bits of precision, so starting from 16777216f, adding 1f leaves the value
        // unchanged.
        return value += delta;
    }
}
