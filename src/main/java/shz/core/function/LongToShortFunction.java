/*
 * Maps a long argument to a primitive short result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface LongToShortFunction {

    short applyAsShort(long value);

}
