package shz.core.function;

/**
 * 字符访问者
 */
@FunctionalInterface
public interface CharsVisitor {

    /**
     * 访问
     *
     * @param chars 字符数组
     * @param off   有效数据起始（包含）
     * @param len   有效数据长度
     */
    void accept(char[] chars, int off, int len);

}
