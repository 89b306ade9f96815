package shz.core.function;

/**
 * Primitive char counterpart of IntSupplier, so callers avoid boxing to Character.
 */
@FunctionalInterface
public interface CharSupplier {

    /**
     * 获取一个字符
     *
     * @return char
     */
    char getAsChar();

}
