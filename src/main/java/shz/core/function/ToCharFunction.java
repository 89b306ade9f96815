/*
 * Maps an object of type T to a primitive char result.
 */
package shz.core.function;

@FunctionalInterface
public interface ToCharFunction<T> {

    char applyAsChar(T value);

}
