package shz.core.enums;

/**
 * 以名称作为 {@link IEnum#getCode()} 的枚举
 */
public interface NameCodeEnum<V> extends IEnum<String, V> {
    @Override
    default String getCode() {
        return name();
    }
}
