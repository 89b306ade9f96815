/*
 * Supplies a primitive float on each call, taking no arguments.
 */
package shz.core.function;

@FunctionalInterface
public interface FloatSupplier {

    /**
     * 获取一个浮点数
     *
     * @return float
     */
    float getAsFloat();

}
