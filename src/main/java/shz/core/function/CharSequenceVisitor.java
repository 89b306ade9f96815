package shz.core.function;

/**
 * Only the range from off to off+len of the sequence holds valid data.
 */
@FunctionalInterface
public interface CharSequenceVisitor {

    /**
     * 访问
     *
     * @param sequence 缓冲数据
     * @param off      有效数据起始（包含）
     * @param len      有效数据长度
     */
    void accept(CharSequence sequence, int off, int len);

}
