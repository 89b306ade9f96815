/*
 * Pairs a SQL string with its positional parameters. of() returns either a parameterless lambda or
 * a holder of the list, and toArray() flattens the parameters for calls that take an Object array.
 */
package shz.core.orm.sql;

import java.util.Collections;
import java.util.List;

import shz.core.NullHelp;
import shz.core.constant.ArrayConstant;

@FunctionalInterface
public interface Sql {
    String value();

    default List<Object> params() {
        return Collections.emptyList();
    }

    default Object[] toArray() {
        List<Object> params = params();
        return NullHelp.isEmpty(params) ? ArrayConstant.EMPTY_OBJECT_ARRAY : params.toArray();
    }

    /**
     * An empty list yields a lambda, so params() falls back to the empty default.
     */
    static Sql of(String value, List<Object> params) {
        return NullHelp.isEmpty(params) ? () -> value : new Sql() {
            @Override
            public String value() {
                return value;
            }

            @Override
            public List<Object> params() {
                return params;
            }
        };
    }
}
