/*
 * Supplies a fresh StampedLockHolder from create and exposes one shared manager as INSTANCE.
 */
package shz.core.lock;

public final class StampedLockManager extends AbstractLockManager<StampedLockHolder> {
    public static final StampedLockManager INSTANCE = new StampedLockManager();

    @Override
    protected StampedLockHolder create() {
        return new StampedLockHolder();
    }
}
