package shz.core.net.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * api请求通过注解自定义某字段
 *
 * @see AbstractApiRequest
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiValue {
    /**
     * 字段值.支持表达式${}
     *
     * @see shz.core.Container#getExprProperty(String)
     */
    String value();
}
