/*
 * Supplies a fresh ReentrantLockHolder from create and exposes one shared manager as INSTANCE.
 */
package shz.core.lock;

public final class ReentrantLockManager extends AbstractLockManager<ReentrantLockHolder> {
    public static final ReentrantLockManager INSTANCE = new ReentrantLockManager();

    @Override
    protected ReentrantLockHolder create() {
        return new ReentrantLockHolder();
    }
}
