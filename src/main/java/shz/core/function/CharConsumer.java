package shz.core.function;

/**
 * Primitive char counterpart of Consumer, so callers avoid boxing.
 */
@FunctionalInterface
public interface CharConsumer {

    /**
     * 处理一个值
     */
    void accept(char value);

}
