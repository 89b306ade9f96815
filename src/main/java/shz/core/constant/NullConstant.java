/*
 * Provides sentinel values for places where null already carries a meaning and a distinct "no
 * value" marker is needed.
 */
package shz.core.constant;

/**
 * 空值常量(不能使用null的场景下的标记)
 */
public final class NullConstant {
    private NullConstant() {
        throw new IllegalStateException();
    }

    /**
     * 对象标记(如:不设置字段值、字段不存在)
     */
    public static final Object OBJECT = new Object();

    /**
     * 类标记(如:缓存未命中)
     */
    public static final Class<?> CLASS = NullConstant.class;
}
