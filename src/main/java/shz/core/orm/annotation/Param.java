package shz.core.orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import shz.core.orm.enums.ValueStrategy;

/**
 * 插值替换参数名称
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    /**
     * 插值替换参数名称
     */
    String value();

    /**
     * 插值替换参数条件策略
     */
    ValueStrategy strategy() default ValueStrategy.NOT_BLANK;
}
