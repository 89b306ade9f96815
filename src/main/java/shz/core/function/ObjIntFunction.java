/*
 * Takes one object and a primitive int and returns a result R.
 */
package shz.core.function;

@FunctionalInterface
public interface ObjIntFunction<T, R> {

    R apply(T t, int value);

}
