package shz.core.enums;

/**
 * 状态机接口，用于有固定状态的枚举
 *
 * @param <C> {@link #getCode()}类型
 * @param <T> 状态操作数据类型
 * @param <S> 状态类型
 */
@SuppressWarnings("unchecked")
public interface State<C, T, S extends State<C, T, S>> extends IEnum<C, String> {

    /**
     * 操作动作
     *
     * @param t 操作动作数据
     * @return 下一个状态
     */
    S action(T t);
}
