/*
 * Maps a long argument to a primitive char result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface LongToCharFunction {

    char applyAsChar(long value);

}
