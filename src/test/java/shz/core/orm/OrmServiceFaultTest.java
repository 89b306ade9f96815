/*
 * Tests OrmService behaviours through the shared H2 service: negated LIKE/REGEXP conditions,
 * column aggregates with field-to-column mapping, existence lookups, the default SQL dialect,
 * table-targeted replace and update, and version fields. Each test drops and recreates its tables
 * first, so tests do not depend on each other's data. Person maps by field name, Acct through
 * @Id/@Column with a max-plus-one id producer, and Doc carries a @Version field.
 */
package shz.core.orm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import shz.core.function.ActionRunner;
import shz.core.id.IdProducer;
import shz.core.orm.annotation.Column;
import shz.core.orm.annotation.Id;
import shz.core.orm.annotation.Table;
import shz.core.orm.annotation.Version;
import shz.core.orm.enums.Condition;

class OrmServiceFaultTest {
    final H2OrmService svc = H2OrmService.get();

    @Table("f_person")
    public static class Person {
        Long id;
        String name;

        public Person() {
        }

        Person(Long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private List<String> names(Tnp tnp, String fieldName, Object value, Condition condition) {
        // Rows are reduced to id+name and sorted, so comparisons ignore row order.
        return svc.selectListByColumn(tnp, Person.class, null, fieldName, value, condition, null).stream()
                .map(p -> p.id + p.name).sorted().collect(Collectors.toList());
    }

    private void persons(String table, String... values) {
        // Drop, create and insert run as one batch, so the table starts with exactly the given
        // rows.
        svc.executeBatch(0, "DROP TABLE IF EXISTS " + table, "CREATE TABLE " + table + "(id BIGINT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO " + table + "(id, name) VALUES" + String.join(",", values));
    }

    @Test
    void negatedConditions() {
        persons("f_person", "(1, 'alice')", "(2, 'bob')", "(3, 'carol')");
        // Excludes names containing "o", which drops bob and carol.
        assertEquals(List.of("1alice"), names(null, "name", "o", Condition.NOT_LIKE));
        // Excludes names ending in "e", which drops alice.
        assertEquals(List.of("2bob", "3carol"), names(null, "name", "e", Condition.NOT_LIKE_LEFT));
        // Excludes names starting with "b", which drops bob.
        assertEquals(List.of("1alice", "3carol"), names(null, "name", "b", Condition.NOT_LIKE_RIGHT));
        assertEquals(List.of("1alice", "2bob"), names(null, "name", "^c", Condition.NOT_REGEXP));
    }

    /**
     * 以表中最大id加1作为下一个id
     */
    public static class MaxPlusOne implements OrmIdProducerSupplier<Object> {
        @Override
        public IdProducer<Long, Object> apply(Param param) {
            return new IdProducer<>() {
                @Override
                public Long next() {
                    // Reads the current maximum id. An empty table gives null, so the first id is
                    // 1.
                    Long max = param.maxId.get();
                    return max == null ? 1L : max + 1;
                }

                @Override
                public Object analyze(Long id) {
                    return null;
                }
            };
        }
    }

    @Table("f_acct")
    public static class Acct {
        @Id(value = "aid", generate = MaxPlusOne.class)
        Long id;
        @Column("acct_no")
        String no;
        @Column("amt")
        Integer amount;

        public Acct() {
        }

        Acct(String no, Integer amount) {
            this.no = no;
            this.amount = amount;
        }
    }

    private void accounts() {
        svc.executeBatch(0, "DROP TABLE IF EXISTS f_acct", "CREATE TABLE f_acct(aid BIGINT PRIMARY KEY, acct_no VARCHAR(20), amt INT)");
        svc.insert(new Acct("A1", 0));
        svc.insert(new Acct("A2", 1000000));
        svc.insert(new Acct("B1", 5));
    }

    @Test
    void columnFunctionsUseColumnNames() {
        accounts();
        // The three inserts received ids 1, 2, 3 from the max-plus-one producer.
        assertEquals(List.of(1L, 2L, 3L), svc.selectList(Long.class, "SELECT aid FROM f_acct ORDER BY aid"));
        // The field name amount is resolved to column amt. Aggregates come back as doubles.
        assertEquals(1000000.0, svc.maxColumn(null, Acct.class, "amount", null));
        assertEquals(0.0, svc.minColumn(null, Acct.class, "amount", null));
        // Only B1 starts with "B", so the average is 5.0.
        assertEquals(5.0, svc.avgColumn(null, Acct.class, "amount", svc.whereSql(Acct.class, "no", "B", Condition.LIKE_RIGHT, null)));
        // 随机起点在[0, 1000000]中, 大于它的只有1000000(起点恰为最大值的概率约百万分之一)
        assertEquals(1000000.0, svc.randColumn(null, Acct.class, "amount", svc.whereSql(Acct.class, "no", "A", Condition.LIKE_RIGHT, null)));
    }

    @Test
    void existsReadsRowsByColumnLabel() {
        accounts();
        // Only ids present in the table come back; 99 is dropped.
        assertEquals(Set.of(1L, 3L), svc.existsId(Acct.class, List.of(1L, 3L, 99L)));
        // Maps each existing acct_no value to its aid; Z9 is absent.
        assertEquals(Map.of("A1", 1L, "B1", 3L), svc.existsColumn(Acct.class, "no", List.of("A1", "B1", "Z9")));
    }

    @Test
    void defaultSqlHandlerIsMySql() {
        OrmService fresh = OrmService.get("fresh");
        assertNotSame(svc, fresh);
        // The fresh service builds MySQL-style SQL with backtick-quoted names.
        assertEquals("SELECT `id` FROM `t` LIMIT 0,1", fresh.builder().select(Tnp.of().tableName("t"), List.of("id")).append(" LIMIT 0,1").build());
    }

    @Test
    @Timeout(30)
    void runnerUpdateAndDeleteUseTheTargetTable() {
        persons("f_person", "(7, 'keep')", "(8, 'keep')");
        persons("f_person_2", "(7, 'old')", "(8, 'gone')");
        Tnp tnp = Tnp.of().tableName("f_person_2");
        // Only f_person_2 changes: afterwards it holds just 7new, while f_person keeps both rows.
        svc.replace(tnp, List.of(new Person(7L, "new")), null, null, null, null, null, 0, null, null, null, null);
        assertEquals(List.of("7new"), names(tnp, "id", 0, Condition.GT));
        assertEquals(List.of("7keep", "8keep"), names(null, "id", 0, Condition.GT));

        // The runner reads from f_person_2, and the update writes back to that same table, leaving
        // f_person untouched.
        ActionRunner<Person> runner = svc.runner(tnp, Person.class, null, null, null, 0, null, null);
        svc.update(tnp, c -> runner.accept(p -> {
            p.name = "upd";
            c.accept(p);
        }), List.of("name"), null);
        assertEquals(List.of("7upd"), names(tnp, "id", 0, Condition.GT));
        assertEquals(List.of("7keep", "8keep"), names(null, "id", 0, Condition.GT));
    }

    @Table("f_doc")
    public static class Doc {
        Long id;
        String name;
        @Version
        Integer version;
    }

    @Test
    void versionAdvancesAfterUpdate() {
        // version starts at 0 through the column default.
        svc.executeBatch(0, "DROP TABLE IF EXISTS f_doc", "CREATE TABLE f_doc(id BIGINT PRIMARY KEY, name VARCHAR(20), version INT DEFAULT 0)");
        Doc doc = new Doc();
        doc.name = "a";
        svc.insert(doc);
        doc = svc.selectById(Doc.class, doc.id);
        // Even an unchanged update succeeds and advances the object's version from 0 to 1.
        assertEquals(1, svc.updateById(doc));
        assertEquals(1, doc.version);
        doc.name = "b";
        assertEquals(1, svc.updateById(doc));
        Doc stored = svc.selectById(Doc.class, doc.id);
        // The second update stores version 2 along with the new name.
        assertEquals(List.of("b", 2), List.of(stored.name, stored.version));
    }
}
