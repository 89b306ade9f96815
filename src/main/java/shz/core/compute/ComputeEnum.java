package shz.core.compute;

import shz.core.enums.NameCodeEnum;

/**
 * 有参算值接口
 *
 * @param <R> 计算结果类型
 * @param <P> 计算方需要的参数类型
 * @see ComputeParam
 */
public interface ComputeEnum<R, P extends ComputeParam<R, P>> extends NameCodeEnum<String> {

    /**
     * Called by ComputeParam.compute, which caches the result per parameter object, null included.
     */
    R compute(P p);
}
