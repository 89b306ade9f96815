package shz.core.function;

/**
 * Primitive float counterpart of Consumer, so callers avoid boxing.
 */
@FunctionalInterface
public interface FloatConsumer {

    /**
     * 处理一个值
     */
    void accept(float value);

}
