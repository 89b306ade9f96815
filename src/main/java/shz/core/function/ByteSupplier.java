package shz.core.function;

/**
 * Primitive byte counterpart of IntSupplier, so callers avoid boxing to Byte.
 */
@FunctionalInterface
public interface ByteSupplier {

    /**
     * 获取一个字节
     *
     * @return byte
     */
    byte getAsByte();

}
