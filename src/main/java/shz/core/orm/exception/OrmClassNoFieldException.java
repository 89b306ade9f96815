/*
 * Unchecked error whose message names a class and a field the class lacks.
 */
package shz.core.orm.exception;

import shz.core.ToString;

public class OrmClassNoFieldException extends RuntimeException {

    public OrmClassNoFieldException(Class<?> cls, String fieldName) {
        super(ToString.format("类:%s不存在域:%s", cls.getName(), fieldName));
    }

}
