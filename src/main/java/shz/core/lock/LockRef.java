/*
 * Couples a lock with a use counter; the counter starts at zero and, being atomic, can be raised
 * and lowered by several threads without extra locking.
 */
package shz.core.lock;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 带引用计数的锁(计数归零时由管理器移除)
 */
final class LockRef<T extends LockHolder> {
    final T lock;
    final AtomicInteger count = new AtomicInteger();

    LockRef(T lock) {
        this.lock = lock;
    }
}
