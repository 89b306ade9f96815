/*
 * Maps an object of type T to a primitive float result.
 */
package shz.core.function;

@FunctionalInterface
public interface ToFloatFunction<T> {

    float applyAsFloat(T value);

}
