/*
 * Maps a long argument to a primitive float result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface LongToFloatFunction {

    float applyAsFloat(long value);

}
