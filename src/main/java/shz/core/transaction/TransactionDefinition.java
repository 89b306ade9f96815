/*
 * Marker type for transaction settings. withDefaults always returns the one Defaults instance,
 * which has no members and a private constructor.
 */
package shz.core.transaction;

/**
 * 事务定义, 由 {@link shz.core.orm.OrmServiceHelper#apply} 的实现方解释
 */
public interface TransactionDefinition {

    /**
     * 默认事务定义(共享实例)
     */
    static TransactionDefinition withDefaults() {
        return Defaults.INSTANCE;
    }

    final class Defaults implements TransactionDefinition {
        private static final TransactionDefinition INSTANCE = new Defaults();

        private Defaults() {
        }
    }
}
