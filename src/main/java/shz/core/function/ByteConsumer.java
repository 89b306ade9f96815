package shz.core.function;

/**
 * Primitive byte counterpart of Consumer, so callers avoid boxing.
 */
@FunctionalInterface
public interface ByteConsumer {

    /**
     * 处理一个值
     */
    void accept(byte value);

}
