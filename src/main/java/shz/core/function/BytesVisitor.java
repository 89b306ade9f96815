package shz.core.function;

/**
 * 字节访问者
 */
@FunctionalInterface
public interface BytesVisitor {

    /**
     * 访问
     *
     * @param bytes 字节数组
     * @param off   有效数据起始（包含）
     * @param len   有效数据长度
     */
    void accept(byte[] bytes, int off, int len);

}
