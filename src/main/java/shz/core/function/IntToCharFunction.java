/*
 * Maps an int argument to a primitive char result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface IntToCharFunction {

    char applyAsChar(int value);

}
