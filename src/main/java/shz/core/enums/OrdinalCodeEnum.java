package shz.core.enums;

/**
 * 以序号作为 {@link IEnum#getCode()} 的枚举
 */
public interface OrdinalCodeEnum<V> extends IEnum<Integer, V> {
    @Override
    default Integer getCode() {
        // The code is the declaration position, so inserting or reordering constants changes every
        // later code.
        return ordinal();
    }
}
