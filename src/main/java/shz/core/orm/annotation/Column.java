package shz.core.orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import shz.core.orm.enums.ValueStrategy;

/**
 * 实体数据库映射标记
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * [默认 ""] 对应数据库字段名称
     * ""：表示当前字段名映射字段名称
     */
    String value() default "";

    /**
     * [默认 true] 是否存在，非映射字段
     */
    boolean exist() default true;

    /**
     * [默认 ValueStrategy.NOT_NULL] 字段设值策略
     * NOT_NULL: 根据字段不为null进行设值
     * NOT_BLANK: 根据字段不为null且不为空进行设值
     */
    ValueStrategy strategy() default ValueStrategy.NOT_NULL;

    /**
     * [默认 true] 是否忽略嵌套
     */
    boolean ignoreNested() default true;
}
