package shz.core.lock;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 锁
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Lock {
    /**
     * 属于的任务分区组
     *
     * @return 分区组
     */
    String value();

    /**
     * 是否只读操作
     */
    boolean readOnly() default false;

    /**
     * 锁等待时间
     * 在该时间内无法获取锁则判定超时
     */
    long time() default 0;

    /**
     * 锁等待时间单位, 默认毫秒
     */
    TimeUnit unit() default TimeUnit.MILLISECONDS;

    /**
     * 锁管理器
     */
    Class<? extends LockManager> manager() default ReadWriteLockManager.class;
}
