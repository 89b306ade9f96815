/*
 * Represents an action that is handed a consumer of T to feed values into.
 */
package shz.core.function;

import java.util.function.Consumer;

@FunctionalInterface
public interface ActionRunner<T> extends Consumer<Consumer<? super T>> {
}
