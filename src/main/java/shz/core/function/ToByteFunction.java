/*
 * Maps an object of type T to a primitive byte result.
 */
package shz.core.function;

@FunctionalInterface
public interface ToByteFunction<T> {

    byte applyAsByte(T value);

}
