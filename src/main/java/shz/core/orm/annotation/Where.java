package shz.core.orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import shz.core.orm.enums.Condition;
import shz.core.orm.enums.ValueStrategy;

/**
 * 条件
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Where {
    /**
     * 条件字段名称
     */
    String value() default "";

    /**
     * 条件字段值策略
     */
    ValueStrategy strategy() default ValueStrategy.NOT_BLANK;

    /**
     * 条件字段值条件匹配
     */
    Condition condition() default Condition.EQ;
}
