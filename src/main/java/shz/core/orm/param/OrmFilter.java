/*
 * Predicate on T that is also marked as an OrmParam.
 */
package shz.core.orm.param;

import java.util.function.Predicate;

@FunctionalInterface
public interface OrmFilter<T> extends Predicate<T>, OrmParam {
}
