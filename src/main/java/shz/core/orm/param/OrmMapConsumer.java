/*
 * Consumer of String-keyed row maps that is also an OrmParam.
 */
package shz.core.orm.param;

import java.util.Map;
import java.util.function.Consumer;

@FunctionalInterface
public interface OrmMapConsumer extends Consumer<Map<String, Object>>, OrmParam {
}
