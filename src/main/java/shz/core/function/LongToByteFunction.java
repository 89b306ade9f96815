/*
 * Maps a long argument to a primitive byte result, without boxing.
 */
package shz.core.function;

@FunctionalInterface
public interface LongToByteFunction {

    byte applyAsByte(long value);

}
