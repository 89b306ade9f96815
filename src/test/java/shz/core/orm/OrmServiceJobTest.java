/*
 * Runs the ORM service against H2 through one shared service, covering entity CRUD, paging, an
 * annotated repository interface, optimistic version and logical delete, tree entities with dotted
 * tags, copying between two services, and batch edit with uniqueness checks. Most tests first call
 * users, which drops and recreates j_user and inserts the given name/age pairs, so each test
 * starts from a known table whatever the run order. The expectations rely on camel-case fields
 * mapping to underscored columns (parentId to parent_id) and on insert filling an id the entity
 * left null.
 */
package shz.core.orm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import shz.core.model.PageInfo;
import shz.core.orm.annotation.Column;
import shz.core.orm.annotation.Delete;
import shz.core.orm.annotation.Fields;
import shz.core.orm.annotation.Id;
import shz.core.orm.annotation.Logic;
import shz.core.orm.annotation.OrderBy;
import shz.core.orm.annotation.Param;
import shz.core.orm.annotation.Query;
import shz.core.orm.annotation.Repository;
import shz.core.orm.annotation.Table;
import shz.core.orm.annotation.Update;
import shz.core.orm.annotation.Version;
import shz.core.orm.annotation.Where;
import shz.core.orm.entity.TreeEntity;
import shz.core.orm.enums.Condition;

class OrmServiceJobTest {
    /**
     * repository() asserts that BaseService injects this same instance, so every test here works
     * on one database.
     */
    final H2OrmService svc = H2OrmService.get();

    /**
     * No column or id annotations, yet entityCrud shows insert filling id, so plain fields map by
     * name.
     */
    @Table("j_user")
    public static class User {
        Long id;
        String name;
        Integer age;

        public User() {
        }

        User(String name, Integer age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Keeps list order, so every assertion built on it also checks the order the query returned.
     */
    static List<String> names(List<User> users) {
        return users.stream().map(u -> u.name).collect(Collectors.toList());
    }

    /**
     * Arguments alternate name and age as strings, so an odd count throws at nameAges[i + 1]; with
     * no arguments it only leaves an empty table, as entityCrud uses.
     */
    private void users(String... nameAges) {
        svc.executeBatch(0, "DROP TABLE IF EXISTS j_user", "CREATE TABLE j_user(id BIGINT PRIMARY KEY, name VARCHAR(20), age INT)");
        for (int i = 0; i < nameAges.length; i += 2) svc.insert(new User(nameAges[i], Integer.valueOf(nameAges[i + 1])));
    }

    @Test
    void entityCrud() {
        // Empty table, so the counts below see only the three users inserted in this test.
        users();
        User alice = new User("alice", 30), bob = new User("bob", 25), carol = new User("carol", 35);
        assertEquals(1, svc.insert(alice));
        assertTrue(alice.id > 0);
        // One update count per entity; bob and carol also get ids here, which selectByIds and
        // existsId rely on later.
        assertArrayEquals(new int[]{1, 1}, svc.batchInsert(List.of(bob, carol)));
        User got = svc.selectById(User.class, alice.id);
        assertEquals("alice", got.name);
        assertEquals(30, got.age);
        assertEquals(2, svc.selectByIds(User.class, List.of(alice.id, bob.id)).size());

        // The null name is not written by updateById, since selectOne below still finds alice by
        // name, with age 31.
        User patch = new User(null, 31);
        patch.id = alice.id;
        assertEquals(1, svc.updateById(patch));
        // whereSql builds name = bob; the patch sets age 26 and again skips its null name.
        assertEquals(1, svc.update(new User(null, 26), svc.whereSql(User.class, "name", "bob", Condition.EQ, null)));
        User carol2 = new User("carol", 36);
        // Matched on the name column: carol already exists, so her row is updated and carol2 takes
        // carol's id instead of a new one.
        assertEquals(1, svc.insertOrUpdate(carol2, "name"));
        assertEquals(carol.id, carol2.id);

        // Ages are now 31, 26 and 36; GE 30 keeps alice and carol, in insert order.
        assertEquals(List.of("alice", "carol"), names(svc.selectListByColumn(User.class, "age", 30, Condition.GE)));
        User one = svc.selectOne(User.class, svc.whereSql(User.class, "name", "alice", Condition.EQ, null));
        assertEquals(31, one.age);
        // GT 26 counts alice (31) and carol (36); bob at exactly 26 is excluded.
        assertEquals(2, svc.countByColumn(null, User.class, "age", 26, Condition.GT, null));
        // Returns only the given ids that have rows: bob's, not 1L.
        assertEquals(Set.of(bob.id), svc.existsId(User.class, List.of(bob.id, 1L)));

        assertEquals(1, svc.deleteById(User.class, alice.id));
        assertEquals(1, svc.deleteByIds(User.class, List.of(bob.id)));
        assertNull(svc.selectById(User.class, alice.id));
        // Both deletes took effect, so only carol is left.
        assertEquals(List.of("carol"), names(svc.selectListByColumn(User.class, "age", 0, Condition.GT)));
    }

    @Test
    void paging() {
        users("alice", "30", "bob", "25", "carol", "35");
        // Page 1 of size 2 over three matching rows: total 3, pages = ceil(3 / 2) = 2, and two
        // rows of data.
        PageInfo<User> page = svc.page(PageInfo.of(1, 2), User.class, svc.whereSql(User.class, "age", 20, Condition.GT, null));
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getPages());
        assertEquals(2, page.getData().size());
        // Raw SQL with a positional argument; page 2 of size 2 over ages 25, 30, 35 holds only
        // carol.
        PageInfo<User> second = svc.page(PageInfo.of(2, 2), User.class, "SELECT * FROM j_user WHERE age > ? ORDER BY age", 20);
        assertEquals(List.of("carol"), names(second.getData()));
        // The value b finds bob, so LIKE wraps it in wildcards instead of matching b exactly.
        PageInfo<User> byColumn = svc.pageByColumn(PageInfo.of(1, 10), User.class, "name", "b", Condition.LIKE);
        assertEquals(1, byColumn.getTotal());
        assertEquals(List.of("bob"), names(byColumn.getData()));
    }

    public static class AgeOrder {
        @OrderBy("age")
        Boolean desc;

        AgeOrder(Boolean desc) {
            this.desc = desc;
        }
    }

    @Repository
    public interface UserRepository {
        /**
         * The #{...} block drops out when minAge is null, so byAge(null) returns every row.
         */
        @Query("SELECT * FROM j_user #{WHERE age >= :minAge} ORDER BY id")
        List<User> byAge(@Param("minAge") Integer minAge);

        @Update("UPDATE j_user SET age = :age WHERE name = :name")
        int setAge(@Param("name") String name, @Param("age") Integer age);

        @Delete("DELETE FROM j_user WHERE name = :name")
        int drop(@Param("name") String name);

        @Fields({"name"})
        List<User> older(@Where(value = "age", condition = Condition.GT) Integer age, AgeOrder order);

        User byName(@Where("name") String name);

        /**
         * A PageInfo argument and return type make this a paged query, filtered by age below the
         * given value.
         */
        PageInfo<User> page(PageInfo<User> page, @Where(value = "age", condition = Condition.LT) Integer age);
    }

    /**
     * Empty subclass: the type arguments are enough for BaseService to fill service and
     * repository, which repository() checks by identity.
     */
    static class UserService extends BaseService<User, UserRepository> {
    }

    @Test
    void repository() {
        users("alice", "30", "bob", "25", "carol", "35");
        UserService userService = new UserService();
        assertSame(svc, userService.service);
        UserRepository repository = userService.repository;
        // One proxy per interface, shared with OrmService.getProxy.
        assertSame(repository, OrmService.getProxy(UserRepository.class));

        // 26 excludes bob (25); ORDER BY id keeps insert order.
        assertEquals(List.of("alice", "carol"), names(repository.byAge(26)));
        assertEquals(3, repository.byAge(null).size());
        assertEquals(1, repository.setAge("bob", 40));
        assertEquals(1, repository.drop("alice"));
        // After setAge bob is 40 and alice is gone, so age > 30 in descending order gives bob
        // (40), then carol (35).
        List<User> older = repository.older(30, new AgeOrder(true));
        assertEquals(List.of("bob", "carol"), names(older));
        assertNull(older.get(0).age);
        assertEquals(35, repository.byName("carol").age);
        // Strictly below 40, so bob at 40 is left out.
        assertEquals(List.of("carol"), names(repository.page(PageInfo.of(1, 5), 40).getData()));
    }

    @Table("j_item")
    public static class Item {
        @Id(auto = true)
        Long id;
        String name;
        @Version
        Integer version;
        @Logic(delValue = "1")
        Integer deleted;
    }

    @Test
    void logicAndVersion() {
        svc.executeBatch(0, "DROP TABLE IF EXISTS j_item",
                "CREATE TABLE j_item(id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20), version INT DEFAULT 0, deleted INT DEFAULT 0)");
        Item item = new Item();
        item.name = "a";
        assertEquals(1, svc.insert(item));
        // Both copies are read at version 0, so they act like two concurrent editors.
        Item first = svc.selectById(Item.class, item.id), stale = svc.selectById(Item.class, item.id);
        assertEquals(0, first.version);
        first.name = "b";
        // Matches version 0 and raises the stored version to 1.
        assertEquals(1, svc.updateById(first));
        stale.name = "c";
        // stale still carries version 0, so no row matches and the count is 0; the name stays b.
        assertEquals(0, svc.updateById(stale));
        assertEquals("b", svc.<Item>selectById(Item.class, item.id).name);

        // The row stays in place with deleted = 1; the version stays 1, so a logical delete does
        // not bump it.
        assertEquals(1, svc.deleteById(Item.class, item.id));
        assertNull(svc.selectById(Item.class, item.id));
        // The plain selectById above hides the marked row; this overload with trailing false still
        // returns it.
        Item deleted = svc.selectById(Item.class, null, item.id, false);
        assertEquals(1, deleted.deleted);
        assertEquals(1, deleted.version);
    }

    /**
     * insertTree fills tag, level, rootId and sort from the parent; children is not a column and
     * is only filled when grouping in memory.
     */
    @Table("j_dept")
    public static class Dept implements TreeEntity<Dept> {
        Long id;
        Long parentId;
        Long rootId;
        Integer level;
        String tag;
        Integer sort;
        Boolean leaf;
        String name;
        @Column(exist = false)
        List<Dept> children;

        public Dept() {
        }

        Dept(String name, Long parentId) {
            this.name = name;
            this.parentId = parentId;
        }

        public Long getId() { return id; }
        public void setId(Long id) { this.id = id; }
        public Long getRootId() { return rootId; }
        public void setRootId(Long rootId) { this.rootId = rootId; }
        public Long getParentId() { return parentId; }
        public void setParentId(Long parentId) { this.parentId = parentId; }
        public Integer getLevel() { return level; }
        public void setLevel(Integer level) { this.level = level; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public Integer getSort() { return sort; }
        public void setSort(Integer sort) { this.sort = sort; }
        public Boolean getLeaf() { return leaf; }
        public void setLeaf(Boolean leaf) { this.leaf = leaf; }
        public List<Dept> getChildren() { return children; }
        public void setChildren(List<Dept> children) { this.children = children; }
    }

    static List<String> deptNames(List<Dept> depts) {
        return depts.stream().map(d -> d.name).sorted().collect(Collectors.toList());
    }

    @Test
    void tree() {
        svc.executeBatch(0, "DROP TABLE IF EXISTS j_dept", "CREATE TABLE j_dept(id BIGINT PRIMARY KEY, parent_id BIGINT, root_id BIGINT,"
                + " level INT, tag VARCHAR(64), sort INT, leaf BOOLEAN DEFAULT TRUE, name VARCHAR(20))");
        Dept root = new Dept("root", null);
        // A node with null parentId becomes a root: tag 0, level 1, and parentId and rootId both
        // stored as 0L.
        assertEquals(1, svc.insertTree(root, null, "部门"));
        assertEquals(List.of("0", 1, 0L, 0L), List.of(root.tag, root.level, root.parentId, root.rootId));
        Dept a = new Dept("a", root.id), b = new Dept("b", root.id);
        svc.insertTree(a, null, "部门");
        svc.insertTree(b, null, "部门");
        Dept c = new Dept("c", a.id);
        svc.insertTree(c, null, "部门");
        // a is root's first child, so its tag is the parent tag plus index 0 (0.0), level 2 and
        // rootId root.id; b is second, so it gets tag 0.1 and sort 1.
        assertEquals(List.of("0.0", 2, root.id), List.of(a.tag, a.level, a.rootId));
        assertEquals(List.of("0.1", 1), List.of(b.tag, b.sort));
        // children returns every descendant under tag 0 (a, b, c); nextChildren returns only
        // direct children (a, b).
        assertEquals(List.of("a", "b", "c"), deptNames(svc.children(Dept.class, "0")));
        assertEquals(List.of("a", "b"), deptNames(svc.nextChildren(Dept.class, "0")));
        // parents gives the ancestors of 0.0.0 without the node; completion also adds the node: a,
        // c, root.
        assertEquals(List.of("a", "root"), deptNames(svc.parents(Dept.class, "0.0.0")));
        assertEquals(List.of("a", "c", "root"), deptNames(svc.completion(Dept.class, List.of("0.0.0"))));
        // Adding c under a cleared a's leaf flag.
        assertFalse(svc.<Dept>selectById(Dept.class, a.id).leaf);

        Dept move = new Dept(null, b.id);
        move.id = c.id;
        // Only parentId changes: c's tag is rebuilt under b as 0.1.0, a becomes a leaf again and b
        // stops being one.
        assertEquals(1, svc.updateTree(move, null, "部门"));
        assertEquals("0.1.0", svc.<Dept>selectById(Dept.class, c.id).tag);
        assertTrue(svc.<Dept>selectById(Dept.class, a.id).leaf);
        assertFalse(svc.<Dept>selectById(Dept.class, b.id).leaf);

        // c was b's only child, so deleting it makes b a leaf again.
        assertEquals(1, svc.deleteTree(List.of(svc.<Dept>selectById(Dept.class, c.id))));
        assertTrue(svc.<Dept>selectById(Dept.class, b.id).leaf);

        // 按标签组树: 缺失的中间结点由默认映射补上, 经由列表中的根结点
        Dept top = new Dept("top", 0L), leaf = new Dept("leaf", null);
        top.id = 1L;
        top.rootId = 0L;
        top.level = 1;
        top.tag = "0";
        leaf.tag = "0.0.0";
        top.sort = leaf.sort = 0;
        // top carries the root fields (level 1, rootId 0, tag 0) while leaf sets only tag and
        // sort, yet it ends up two children deep under top.
        assertEquals("leaf", TreeEntity.group(List.of(top, leaf)).get(0).children.get(0).children.get(0).name);
    }

    @Test
    @Timeout(30)
    void copyBetweenServices() {
        users("alice", "30", "bob", "25", "carol", "35");
        // A service got under the name copy; its j_user is recreated so the copy target starts
        // empty.
        OrmService other = OrmService.get("copy");
        other.executeBatch(0, "DROP TABLE IF EXISTS j_user", "CREATE TABLE j_user(id BIGINT PRIMARY KEY, name VARCHAR(20), age INT)");
        String all = "SELECT * FROM j_user ORDER BY age";
        svc.copyTo(null, other, null, User.class, null, null, null, null, 0, null, true, all);
        // Every row of the query reached other, still in age order bob, alice, carol.
        assertEquals(List.of("bob", "alice", "carol"), names(other.selectList(User.class, all)));

        svc.update("UPDATE j_user SET age = age + 1");
        svc.executeBatch(0, "INSERT INTO j_user(id, name, age) VALUES(1, 'dave', 1)");
        // After ages +1 and a new dave (age 1), matching on name updates three rows to 26, 31, 36
        // and inserts dave, giving ages 1, 26, 31, 36.
        svc.copyOrUpdateTo(null, other, null, User.class, null, null, null, null, null, "name", 0, null, all);
        assertEquals(List.of(1, 26, 31, 36), other.<User>selectList(User.class, all).stream().map(u -> u.age).collect(Collectors.toList()));

        User frank = new User("frank", 9), alice = other.selectOne(User.class, other.whereSql(User.class, "name", "alice", Condition.EQ, null));
        other.replace(List.of(alice, frank), null, null, null, null, null);
        // Only alice and frank remain; frank (9) sorts before alice (31).
        assertEquals(List.of("frank", "alice"), names(other.selectList(User.class, all)));
    }

    @Test
    void batchEditAndUniqueChecks() {
        users("alice", "30", "bob", "25", "carol", "35");
        String all = "SELECT * FROM j_user ORDER BY age";
        List<User> old = svc.selectList(User.class, all);
        // old is ordered by age (bob 25, alice 30, carol 35), so index 1 is alice.
        User eve = new User("eve", 5), alice = old.get(1);
        alice.age = 31;
        // Compared with old by name: alice is updated to 31, eve is inserted, and bob and carol
        // are deleted, as the select below shows; the call returns false.
        assertFalse(svc.batchEdit(new ArrayList<>(List.of(alice, eve)), old, User::getName));
        assertEquals(List.of("eve", "alice"), names(svc.selectList(User.class, all)));
        // True means another row already holds the name: eve exists, so a second eve reports true;
        // eve updating herself reports false because her own id is excluded, while renaming alice
        // to eve reports true.
        assertTrue(svc.checkUniqueForInsert(new User("eve", 0), User::getName));
        assertFalse(svc.checkUniqueForUpdate(eve, User::getName));
        User other = new User("eve", 0);
        other.id = alice.id;
        assertTrue(svc.checkUniqueForUpdate(other, User::getName));
    }
}
