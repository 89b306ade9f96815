/*
 * Maps an int argument to a primitive byte result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface IntToByteFunction {

    byte applyAsByte(int value);

}
