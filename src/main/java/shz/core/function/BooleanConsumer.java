package shz.core.function;

/**
 * Primitive boolean counterpart of Consumer, so callers avoid boxing.
 */
@FunctionalInterface
public interface BooleanConsumer {

    /**
     * 处理一个值
     */
    void accept(boolean value);

}
