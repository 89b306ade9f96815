/*
 * String-to-String function, such as a name mapping, that is also an OrmParam.
 */
package shz.core.orm.param;

import java.util.function.Function;

@FunctionalInterface
public interface OrmMapping extends Function<String, String>, OrmParam {
}
