package shz.core.orm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import shz.core.orm.OrmIdProducerSupplier;

/**
 * ID标记
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    /**
     * 数据库ID字段
     */
    String value() default "";

    /**
     * [默认 false] 自增标记，可不进行赋值，数据库自动生成
     */
    boolean auto() default false;

    /**
     * ID生产者
     */
    Class<? extends OrmIdProducerSupplier> generate() default OrmIdProducerSupplier.class;
}
