/*
 * Predicate on String-keyed row maps that is also an OrmParam.
 */
package shz.core.orm.param;

import java.util.Map;
import java.util.function.Predicate;

@FunctionalInterface
public interface OrmMapFilter extends Predicate<Map<String, Object>>, OrmParam {
}
