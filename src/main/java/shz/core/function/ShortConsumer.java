package shz.core.function;

/**
 * Primitive short counterpart of Consumer, so callers avoid boxing.
 */
@FunctionalInterface
public interface ShortConsumer {

    /**
     * 处理一个值
     */
    void accept(short value);

}
