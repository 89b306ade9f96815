package shz.core.enums;

/**
 * 以名称作为 {@link IEnum#getValue()} 的枚举
 */
public interface SimpleNameEnum extends NameCodeEnum<String> {
    @Override
    default String getValue() {
        // The value mirrors getCode, so looking up by code or by value finds the same constant.
        return getCode();
    }
}
