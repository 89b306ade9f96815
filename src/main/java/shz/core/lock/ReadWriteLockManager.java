/*
 * The shared default manager, whose per-key locks are ReadWriteLockHolder instances built directly
 * rather than by reflection.
 */
package shz.core.lock;

/**
 * 读写锁管理器
 */
public final class ReadWriteLockManager extends AbstractLockManager<ReadWriteLockHolder> {
    public static final ReadWriteLockManager INSTANCE = new ReadWriteLockManager();

    @Override
    protected ReadWriteLockHolder create() {
        return new ReadWriteLockHolder();
    }
}
