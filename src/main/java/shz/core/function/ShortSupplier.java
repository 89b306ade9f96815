/*
 * Supplies a primitive short on each call, taking no arguments.
 */
package shz.core.function;

@FunctionalInterface
public interface ShortSupplier {

    /**
     * 获取一个短整数
     *
     * @return short
     */
    short getAsShort();

}
