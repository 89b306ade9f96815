/*
 * Maps an int argument to a primitive float result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface IntToFloatFunction {

    float applyAsFloat(int value);

}
