/*
 * ActionRunner specialised to rows held as String-keyed object maps.
 */
package shz.core.orm.param;

import java.util.Map;

import shz.core.function.ActionRunner;

@FunctionalInterface
public interface OrmMapActionRunner extends ActionRunner<Map<String, Object>> {
}
