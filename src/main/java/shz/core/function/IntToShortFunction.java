/*
 * Maps an int argument to a primitive short result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface IntToShortFunction {

    short applyAsShort(int value);

}
