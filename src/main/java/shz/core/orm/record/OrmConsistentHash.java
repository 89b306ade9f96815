/*
 * Consistent hash for record entities of type T. Subclasses resolve each node name to its
 * OrmService, and both constructors forward their arguments unchanged to ConsistentHash.
 */
package shz.core.orm.record;

import shz.core.hash.consistent.ConsistentHash;
import shz.core.orm.OrmService;

/**
 * 记录实体的一致性哈希, 节点对应的数据库服务由子类提供
 */
public abstract class OrmConsistentHash<T extends OrmConsistentHashRecordEntity<T, ?>> extends ConsistentHash {

    protected OrmConsistentHash(int num, boolean storage) {
        super(num, storage);
    }

    protected OrmConsistentHash(boolean storage) {
        super(storage);
    }

    /**
     * 节点对应的数据库服务
     */
    public abstract OrmService service(String node);
}
