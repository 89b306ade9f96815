package shz.core.orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询标记
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Query {
    /**
     * HQL / SQL语句
     * 支持插值替换
     */
    String value();

    /**
     * [默认 true] 唯一结果查询
     */
    boolean unique() default true;

    /**
     * [默认 0] 抓取数量
     */
    int fetchSize() default 0;
}
