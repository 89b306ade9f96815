/*
 * Routes an entity's records across shards picked by a consistent hash. The hash object H is
 * fetched once from Container, maps the record's key to a node, and maps each node to an
 * OrmService. Each node's table is the base table name plus '_' plus the node. Inserts and key
 * lookups target one node, while selects without a key fan out either to every node's table or, by
 * default, once per distinct service on the base table.
 */
package shz.core.orm.record;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import shz.core.Container;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToSet;
import shz.core.ToString;
import shz.core.orm.OrmService;
import shz.core.orm.Tnp;
import shz.core.orm.annotation.Column;
import shz.core.orm.entity.RecordEntity;
import shz.core.type.TypeHelp;

public abstract class OrmConsistentHashRecordEntity<T extends OrmConsistentHashRecordEntity<T, H>, H extends OrmConsistentHash<T>> implements RecordEntity {

    @Column(exist = false)
    private volatile H hash;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the class is
     * found from the type argument the subclass binds to H.
     */
    protected H consistentHash() {
        if (hash == null)
            synchronized (this) {
                if (hash == null) {
                    Class<H> cls = TypeHelp.<H>getParameterizedType(getClass(), OrmConsistentHashRecordEntity.class, "H", false);
                    hash = Container.get(cls);
                }
            }
        return hash;
    }

    @Override
    public final RecordInfo forInsert() {
        H hash = consistentHash();
        String node = hash.get(key());
        return RecordInfo.of(hash.service(node), tnp(node));
    }

    @Override
    public final List<RecordInfo> forSelect() {
        H hash = consistentHash();
        String key = key();
        // Keyed select goes to a single node; for example, base table "user" and node "a" give
        // table "user_a".
        if (key != null) {
            String node = hash.get(key);
            if (node == null) return Collections.emptyList();
            OrmService service = hash.service(node);
            if (service == null) return Collections.emptyList();
            return Collections.singletonList(RecordInfo.of(service, tnp(node)));
        }

        Set<String> nodes = hash.getNodes();
        // A null or empty node set yields no targets at all.
        if (NullHelp.isEmpty(nodes)) return Collections.emptyList();

        // Querying every node hits each node's own suffixed table and skips nodes whose service is
        // null.
        if (selectFromAll())
            return ToList.explicitCollect(
                    nodes.stream().map(node -> {
                        OrmService service = hash.service(node);
                        if (service == null) return null;
                        return RecordInfo.of(service, tnp(node));
                    }).filter(Objects::nonNull),
                    nodes.size()
            );

        // 每个服务只查一次，使用基础表名
        Set<OrmService> services = ToSet.collect(nodes.stream().map(hash::service).filter(Objects::nonNull));
        // Several nodes may share a service, so the set collapses them and each service is queried
        // once on the unsuffixed table.
        Tnp tnp = tnp();
        return services.isEmpty() ? Collections.emptyList() :
                ToList.explicitCollect(
                        services.stream().map(service -> RecordInfo.of(service, tnp)),
                        services.size()
                );
    }

    @Override
    public final RecordInfo forSelectByKey() {
        H hash = consistentHash();
        String key = key();
        // Returns null, not an empty result, when the key, the node or the service is missing.
        if (key == null) return null;
        String node = hash.get(key);
        if (node == null) return null;
        OrmService service = hash.service(node);
        if (service == null) return null;
        return RecordInfo.of(service, tnp(node));
    }

    @Override
    public String key() {
        // The key is the id as text, which matches the single key field "id" given by
        // keyFieldNames.
        return ToString.normal(getId());
    }

    @Override
    public List<String> keyFieldNames() {
        return Collections.singletonList("id");
    }

    public final Tnp tnp() {
        // Base schema and table come from the class info registered with OrmService.
        return OrmService.get().nonNullClassInfo(getClass()).tnp;
    }

    public final Tnp tnp(String node) {
        // A blank node yields no Tnp instead of a name with an empty suffix.
        if (NullHelp.isBlank(node)) return null;
        Tnp tnp = tnp();
        // Builds a new Tnp with the same schema and only the table name suffixed.
        return Tnp.of()
                .tableSchema(tnp.tableSchema)
                .tableName(joint(tnp.tableName, node));
    }

    /**
     * For example, "order" and "3" give "order_3".
     */
    public static String joint(String tableName, String node) {
        return tableName + '_' + node;
    }

    /**
     * 是否在所有实例中查询
     */
    protected boolean selectFromAll() {
        // By default, unkeyed selects go once per distinct service rather than once per node.
        return false;
    }
}
