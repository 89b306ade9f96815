/*
 * Mutable holder of one object reference. The field is volatile, so a set from one thread is
 * visible to later reads in other threads.
 */
package shz.core.reference;

/**
 * 对象引用
 */
public final class LReference<T> {
    /**
     * 值域
     */
    public volatile T value;

    /**
     * 构造
     */
    public LReference() {

    }

    /**
     * 构造
     */
    public LReference(T value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public T get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(T value) {
        this.value = value;
    }
}
