/*
 * Stores Log records through RecordService across two shard tables, r_log_0 and r_log_1, chosen by
 * a consistent hash over nodes 0 and 1, and checks that reads over all shards still count, sort
 * and page as one set. tables() makes the LogHash available through the Container and creates both
 * shards before any test. Every node resolves to the same H2 service, so both shards are tables in
 * one database.
 */
package shz.core.orm.record;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import shz.core.Container;
import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.orm.H2OrmService;
import shz.core.orm.OrmService;
import shz.core.orm.annotation.Table;
import shz.core.orm.annotation.Where;

class RecordServiceTest {
    static final H2OrmService svc = H2OrmService.get();

    /**
     * Fixed node set 0 and 1, built with super(false); service returns svc for every node.
     */
    public static class LogHash extends OrmConsistentHash<Log> {
        public LogHash() {
            super(false);
            setNodes(Set.of("0", "1"));
        }

        @Override
        public OrmService service(String node) {
            return svc;
        }

        @Override
        protected void transferForDelete(String src, java.util.Map<String, Filter> dest) {
        }

        @Override
        protected void clear(String node) {
        }

        @Override
        protected void transferForAdd(String src, java.util.function.Predicate<String> key, String dest) {
        }
    }

    @Table("r_log")
    public static class Log extends OrmConsistentHashRecordEntity<Log, LogHash> {
        @Where
        Long id;
        String msg;

        public Log() {
        }

        Log(Long id, String msg) {
            this.id = id;
            this.msg = msg;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public void setId(Long id) {
            this.id = id;
        }

        @Override
        protected boolean selectFromAll() {
            return true;
        }
    }

    static class LogService extends RecordService<Log> {
    }

    @BeforeAll
    static void tables() {
        Container.get(LogHash.class, LogHash::new);
        // Shard names are the @Table name plus a node suffix.
        svc.executeBatch(0, "DROP TABLE IF EXISTS r_log_0", "DROP TABLE IF EXISTS r_log_1",
                "CREATE TABLE r_log_0(id BIGINT PRIMARY KEY, msg VARCHAR(20))", "CREATE TABLE r_log_1(id BIGINT PRIMARY KEY, msg VARCHAR(20))");
    }

    @Test
    void shardedRecords() {
        LogService logs = new LogService();
        List<Log> batch = new ArrayList<>();
        // Ids 1 to 6 are set explicitly; only the later auto record gets a generated id.
        for (long i = 1; i <= 6; ++i) batch.add(new Log(i, "m" + i));
        logs.batchInsert(batch);
        Log auto = new Log(null, "auto");
        assertEquals(1, logs.insert(auto));
        // The generated id is above the six explicit ones.
        assertTrue(auto.id > 6);

        int n0 = svc.count("SELECT COUNT(*) FROM r_log_0"), n1 = svc.count("SELECT COUNT(*) FROM r_log_1");
        assertEquals(7, n0 + n1);
        // Each shard holds some of the seven rows, so the hash split them across both tables.
        assertTrue(n0 > 0 && n1 > 0);
        assertEquals(List.of("m3"), logs.selectByKey(new Log(3L, null), null, null).stream().map(l -> l.msg).collect(Collectors.toList()));
        assertEquals("auto", logs.selectOneByKey(new Log(auto.id, null), true, null, null).msg);

        // All-null arguments cover every record; the same runner drives count, collect, top-N and
        // paging.
        ActionRunner<Log> all = logs.runner(null, null, null, null);
        assertEquals(7, logs.count(all));
        assertEquals(List.of(1L, 2L), logs.collect(all, Comparator.comparing(Log::getId)).subList(0, 2).stream().map(Log::getId).collect(Collectors.toList()));
        // Top two by descending id: auto's id first, then 6.
        assertEquals(List.of(auto.id, 6L), logs.selectTopN(all, 2, Comparator.comparing(Log::getId).reversed()).stream().map(Log::getId).collect(Collectors.toList()));
        PageInfo<Log> page = logs.page(PageInfo.of(1, 3), all, null, Comparator.comparing(Log::getId));
        assertEquals(7, page.getTotal());
        assertEquals(3, page.getData().size());
    }

    @Test
    void hashFieldIsNoColumn() {
        // Only id and msg are columns; nothing from the hashed base entity is mapped.
        assertEquals(List.of("id", "msg"), svc.nonNullClassInfo(Log.class).getColumns());
    }
}
