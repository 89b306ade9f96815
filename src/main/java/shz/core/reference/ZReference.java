/*
 * Mutable holder of one boolean. The field is volatile, so a write from one thread is seen by
 * later reads in other threads.
 */
package shz.core.reference;

/**
 * boolean 引用
 */
public final class ZReference {
    /**
     * 值域
     */
    public volatile boolean value;

    /**
     * 构造
     */
    public ZReference() {

    }

    /**
     * 构造
     */
    public ZReference(boolean value) {
        this.value = value;
    }

    /**
     * 获取
     */
    public boolean get() {
        return value;
    }

    /**
     * 设置
     */
    public void set(boolean value) {
        this.value = value;
    }
}
