package shz.core.function;

/**
 * 字符写入者
 */
@FunctionalInterface
public interface CharsWriter<T> {

    /**
     * 写入
     *
     * @param chars 字符数组
     * @param off   有效数据起始（包含）
     * @param len   有效数据长度
     * @return T
     */
    T write(char[] chars, int off, int len);

}
