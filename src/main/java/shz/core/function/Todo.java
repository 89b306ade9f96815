package shz.core.function;

/**
 * 待办任务
 */
@FunctionalInterface
public interface Todo {

    /**
     * 执行任务
     */
    void run();

    /**
     * 任务顺序
     *
     * @return order
     */
    default int order() {
        // Tasks that don't override this all share order 0.
        return 0;
    }

}
