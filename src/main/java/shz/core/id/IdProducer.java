package shz.core.id;

/**
 * id生成器
 *
 * @param <ID> id类型
 * @param <R>  id解析结果类型
 */
public interface IdProducer<ID, R> {
    /**
     * 生成下一个id
     */
    ID next();

    /**
     * 解析id
     */
    R analyze(ID id);
}
