package shz.core.function;

/**
 * 字节写入者
 */
@FunctionalInterface
public interface BytesWriter<T> {

    /**
     * 写入
     *
     * @param bytes 字节数组
     * @param off   有效数据起始（包含）
     * @param len   有效数据长度
     * @return T
     */
    T write(byte[] bytes, int off, int len);

}
