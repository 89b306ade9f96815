/*
 * Consumer of T that is also marked as an OrmParam.
 */
package shz.core.orm.param;

import java.util.function.Consumer;

@FunctionalInterface
public interface OrmConsumer<T> extends Consumer<T>, OrmParam {
}
