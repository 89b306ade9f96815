package shz.core.structure.limiter;

import java.io.Serializable;

/**
 * 数量限制器<br>
 * 表示一个资源的数量容器, 可以判断数量是否超过当前允许范围<br>
 * 接口多线程环境下语义: 表示最大通过数
 */
public interface Limiter extends Serializable{

    /**
     * Reports whether the count is used up, without taking a unit.
     */
    boolean isLimit();

    /**
     * 检查时扣减<br>
     * <b>先计算后判断</b>
     *
     * @return 如果后面还存在一个到多个 -> false, 否则 true
     */
    boolean isLimitAfter();

    /**
     * <b>先判断后计算</b>
     *
     * @return 如果当前还存在一个到多个 -> false, 否则 true
     */
    boolean isLimitBefore();

    /**
     * 重设
     */
    void reset();

}
