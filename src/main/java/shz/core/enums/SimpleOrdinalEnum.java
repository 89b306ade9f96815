package shz.core.enums;

/**
 * 以序号作为唯一标识码，以名称作为描述的枚举
 *
 * @see IEnum#getValue()
 */
public interface SimpleOrdinalEnum extends OrdinalCodeEnum<String> {
    /**
     * 获取枚举名称
     *
     * @see Enum#name()
     */
    @Override
    default String getValue() {
        // The value is the constant name, so renaming a constant changes its value, while its code
        // stays the ordinal.
        return name();
    }
}
