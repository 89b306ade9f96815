/*
 * Takes two objects and a primitive int and returns a result R.
 */
package shz.core.function;

@FunctionalInterface
public interface ObjIntBiFunction<T, U, R> {

    R apply(T t, U u, int value);

}
