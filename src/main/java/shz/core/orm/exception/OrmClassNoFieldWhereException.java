/*
 * Unchecked error whose message names a class and a field without a matching Where annotation.
 */
package shz.core.orm.exception;

import shz.core.ToString;

public class OrmClassNoFieldWhereException extends RuntimeException {

    public OrmClassNoFieldWhereException(Class<?> cls, String fieldName) {
        super(ToString.format("类:%s不存在包含域:%s的Where注解", cls.getName(), fieldName));
    }

}
