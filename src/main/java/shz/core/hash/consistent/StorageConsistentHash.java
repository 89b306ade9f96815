/*
 * Fixes storage on, so subclasses must implement data migration for add and delete.
 */
package shz.core.hash.consistent;

/**
 * 存储一致性哈希
 */
public abstract class StorageConsistentHash extends ConsistentHash {

    protected StorageConsistentHash(int num) {
        super(num, true);
    }

    protected StorageConsistentHash() {
        super(true);
    }

}
