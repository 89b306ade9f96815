/*
 * Maps an object of type T to a primitive short result.
 */
package shz.core.function;

@FunctionalInterface
public interface ToShortFunction<T> {

    short applyAsShort(T value);

}
