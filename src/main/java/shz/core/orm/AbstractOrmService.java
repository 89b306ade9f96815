/*
 * Runs the ORM's insert, update, insert-or-update, delete, query, count, paging and tree
 * operations by building SQL text with SqlBuilder from per-class ClassInfo metadata. An entity
 * call resolves the ClassInfo of the entity's runtime class and wraps the entity in a MetaObject
 * that supplies columns, values, id and version. It then renders placeholder or escaped SQL and
 * passes it to execution methods that are either abstract here or not defined in this class. Every
 * operation that takes a WhereSql runs nothing when it gets WhereSql.EMPTY and returns 0, null, an
 * empty list or result.map(); a null WhereSql means the statement gets no WHERE clause. Version
 * columns are raised and matched inside the generated UPDATE statements, and logical deletes
 * become UPDATEs of the logic column. Tree operations derive level, rootId, tag, sort and the
 * parent's leaf flag, and do their writes inside apply(...).
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import shz.core.AccessibleHelp;
import shz.core.Help;
import shz.core.NullHelp;
import shz.core.NumberHelp;
import shz.core.PRException;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.ToSet;
import shz.core.ToString;
import shz.core.constant.ArrayConstant;
import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.model.TreeNode;
import shz.core.msg.ClientFailureMsg;
import shz.core.orm.entity.TreeEntity;
import shz.core.orm.enums.Condition;
import shz.core.orm.enums.DataType;
import shz.core.orm.param.OrmConsumer;
import shz.core.orm.param.OrmFilter;
import shz.core.orm.param.OrmMapConsumer;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.param.OrmMapping;
import shz.core.orm.service.OrmCountService;
import shz.core.orm.service.OrmCursorService;
import shz.core.orm.service.OrmDeleteService;
import shz.core.orm.service.OrmInsertOrUpdateService;
import shz.core.orm.service.OrmInsertService;
import shz.core.orm.service.OrmPageService;
import shz.core.orm.service.OrmSelectListService;
import shz.core.orm.service.OrmSelectOneService;
import shz.core.orm.service.OrmTreeService;
import shz.core.orm.service.OrmUpdateService;
import shz.core.orm.sql.Sql;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.WhereSql;
import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.reference.IReference;
import shz.core.reference.LReference;
import shz.core.reference.ZReference;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;
import shz.core.structure.limiter.Limiter;
import shz.core.tag.ixx.ILTag;

/**
 * The entity-level operations are final, so a subclass changes behaviour only through the abstract
 * hooks executeBatch, insert and batchInsert and through members not defined here, such as
 * builder(), update(sql, params), count(sql, params), insertFill, updateFill, backId, fail and
 * apply.
 */
abstract class AbstractOrmService extends OrmServiceHelper implements OrmInsertService, OrmUpdateService,
        OrmInsertOrUpdateService, OrmDeleteService,
        OrmCursorService,
        OrmCountService, OrmSelectListService, OrmPageService, OrmSelectOneService,
        OrmTreeService {
    /**
     * Reads the shared ClassInfo cache first and calls ClassInfo.load with this service only on a
     * miss. Callers that need a value go through nonNullClassInfo, which turns a null result into
     * a NullPointerException.
     */
    public final ClassInfo classInfo(Class<?> cls) {
        ClassInfo classInfo = ClassInfo.CLASS_INFO_CACHE.get(cls);
        return classInfo == null ? ClassInfo.load(cls, this) : classInfo;
    }

    public final ClassInfo nonNullClassInfo(Class<?> cls) {
        return Objects.requireNonNull(classInfo(cls));
    }

    /// Where

    public final WhereSql whereSql(ClassInfo classInfo, String name, Object value, Condition condition, Boolean logic) {
        // The ClassInfo overloads pass this::builder so that WhereInfo builds its clause with this
        // service's SqlBuilder. Callers compare the result with WhereSql.EMPTY, which runs
        // nothing, and with null, which adds no WHERE clause. The logic flag is passed through
        // unchanged.
        return WhereInfo.where(classInfo, name, value, condition, this::builder, logic);
    }

    public final WhereSql whereSql(ClassInfo classInfo, List<String> names, List<Object> values, List<Condition> conditions, Boolean logic) {
        return WhereInfo.where(classInfo, names, values, conditions, this::builder, logic);
    }

    public final WhereSql whereSql(ClassInfo classInfo, List<String> names, List<Object> values, Condition condition, Boolean logic) {
        return WhereInfo.where(classInfo, names, values, condition, this::builder, logic);
    }

    public final WhereSql whereSql(ClassInfo classInfo, Object entity, List<Condition> conditions, Boolean logic,
                          boolean orderBy, String... fieldNames) {
        return WhereInfo.where(classInfo, entity, conditions, this::builder, logic, orderBy, fieldNames);
    }

    public final WhereSql whereSql(ClassInfo classInfo, Object entity, Condition condition, Boolean logic,
                          boolean orderBy, String... fieldNames) {
        return WhereInfo.where(classInfo, entity, condition, this::builder, logic, orderBy, fieldNames);
    }

    public final WhereSql whereSql(ClassInfo classInfo, Object entity, Boolean logic, boolean orderBy) {
        return WhereInfo.where(classInfo, entity, this::builder, logic, orderBy);
    }

    /**
     * The Class overloads resolve metadata through nonNullClassInfo first, so a class without
     * ClassInfo fails with a NullPointerException before any SQL is built. Apart from that they
     * match the ClassInfo overloads one for one.
     */
    public final WhereSql whereSql(Class<?> cls, String name, Object value, Condition condition, Boolean logic) {
        return WhereInfo.where(nonNullClassInfo(cls), name, value, condition, this::builder, logic);
    }

    public final WhereSql whereSql(Class<?> cls, List<String> names, List<Object> values, List<Condition> conditions, Boolean logic) {
        return WhereInfo.where(nonNullClassInfo(cls), names, values, conditions, this::builder, logic);
    }

    public final WhereSql whereSql(Class<?> cls, List<String> names, List<Object> values, Condition condition, Boolean logic) {
        return WhereInfo.where(nonNullClassInfo(cls), names, values, condition, this::builder, logic);
    }

    public final WhereSql whereSql(Class<?> cls, Object entity, List<Condition> conditions, Boolean logic,
                          boolean orderBy, String... fieldNames) {
        return WhereInfo.where(nonNullClassInfo(cls), entity, conditions, this::builder, logic, orderBy, fieldNames);
    }

    public final WhereSql whereSql(Class<?> cls, Object entity, Condition condition, Boolean logic,
                          boolean orderBy, String... fieldNames) {
        return WhereInfo.where(nonNullClassInfo(cls), entity, condition, this::builder, logic, orderBy, fieldNames);
    }

    public final WhereSql whereSql(Class<?> cls, Object entity, Boolean logic, boolean orderBy) {
        return WhereInfo.where(nonNullClassInfo(cls), entity, this::builder, logic, orderBy);
    }

    /**
     * Runs one parameterised statement once for each entry of paramValues, in groups of batchSize.
     * The ActionRunner paths pass -1 and the other paths pass the caller's size. The merge step
     * for insert-or-update relies on one count per parameter row, in order.
     */
    public abstract int[] executeBatch(int batchSize, String sql, List<Object[]> paramValues);

    /**
     * Runs several complete SQL strings as one batch. It is used when each entity gets its own
     * statement with its values written into the text as ValueType.ESCAPE literals.
     */
    public abstract int[] executeBatch(int batchSize, String... sqls);

    /// Insert

    @Override
    public final int insert(Tnp tnp, Object entity, List<String> names) {
        // A null entity inserts nothing and reports 0 rows. names limits which fields MetaObject
        // considers. The table is tnp, or the class's own tnp when tnp is null.
        return entity == null ? 0 : insert(tnp, MetaObject.of(entity, nonNullClassInfo(entity.getClass()), names));
    }

    private int insert(Tnp tnp, MetaObject metaObject) {
        // insertFill and backId run before columnsForInsert is read, so any value they put on the
        // MetaObject is in both the column list and the bound values.
        insertFill(metaObject);
        backId(metaObject);
        SqlBuilder builder = builder();
        List<String> columns = metaObject.columnsForInsert();
        // The column list is passed as both names and values because with ValueType.PLACEHOLDER
        // the real values are bound separately, from metaObject.values(columns) in the same column
        // order.
        String sql = builder.insert(tnp == null ? metaObject.classInfo.tnp : tnp, columns, columns,
                ValueType.PLACEHOLDER, false);
        // When classInfo.auto is set, the abstract insert is used so that the key it reports is
        // written back through metaObject.setId. Other classes go through a plain update call and
        // keep whatever id the object already holds.
        return metaObject.classInfo.auto
                ? insert(metaObject::setId, sql, metaObject.values(columns).toArray())
                : update(sql, metaObject.values(columns).toArray());
    }

    /**
     * Executes an INSERT, hands the generated key to idSetter and returns the affected row count.
     */
    protected abstract int insert(Consumer<Object> idSetter, String sql, Object... paramValues);

    @Override
    public final int[] batchInsert(Tnp tnp, List<?> entities, List<String> names, int batchSize) {
        // An empty array comes back when NullHelp.isAnyNull flags the list. Otherwise the first
        // element's runtime class supplies the metadata for every element, so the list must hold
        // one entity type. Passing any field names turns on force.
        if (NullHelp.isAnyNull(entities)) return ArrayConstant.EMPTY_INT_ARRAY;
        return batchInsert(tnp, MetaObject.of(entities, nonNullClassInfo(entities.get(0).getClass()), names),
                batchSize, NullHelp.nonEmpty(names));
    }

    /**
     * force picks between one placeholder statement shared by all rows and one escaped statement
     * per row. The shared statement takes its columns from the first MetaObject only, so with
     * force every row is bound against the first row's column list. Per-row statements use each
     * row's own columns.
     */
    int[] batchInsert(Tnp tnp, List<MetaObject> metaObjects, int batchSize, boolean force) {
        if (metaObjects.isEmpty()) return ArrayConstant.EMPTY_INT_ARRAY;
        // Every object is filled and given its id before any SQL is built, so the shared column
        // list taken from the first object already reflects those steps.
        metaObjects.forEach(meta -> {
            insertFill(meta);
            backId(meta);
        });
        if (force) {
            SqlBuilder builder = builder();
            MetaObject metaObject = metaObjects.get(0);
            List<String> columns = metaObject.columnsForInsert();
            String sql = builder.insert(tnp == null ? metaObject.classInfo.tnp : tnp, columns, columns,
                    ValueType.PLACEHOLDER, true);
            // For auto classes the id setter gets a batch index and the generated key. The index
            // is looked up in metaObjects, so the third parameter row's key lands on the third
            // MetaObject, and a null slot is skipped.
            if (metaObject.classInfo.auto)
                return batchInsert((idx, id) -> {
                    MetaObject meta = metaObjects.get(idx);
                    if (meta != null) {
                        meta.setId(id);
                    }
                }, batchSize, sql, ToList.explicitCollect(metaObjects.stream()
                        .map(meta -> meta.values(columns).toArray()), metaObjects.size()));
            return executeBatch(batchSize, sql, ToList.explicitCollect(metaObjects.stream()
                    .map(meta -> meta.values(columns).toArray()), metaObjects.size()));
        }

        // Without force the table is resolved once from tnp or the first element. Each entity is
        // rendered into its own INSERT with escaped literal values, so rows may differ in which
        // columns they include, and no generated keys are read back on this path.
        Tnp batchTnp = tnp == null ? metaObjects.get(0).classInfo.tnp : tnp;
        return executeBatch(batchSize, metaObjects.stream().map(meta -> {
            SqlBuilder builder = builder();
            List<String> columns = meta.columnsForInsert();
            return builder.insert(batchTnp, columns, meta.values(columns),
                    ValueType.ESCAPE, true);
        }).toArray(String[]::new));
    }

    /**
     * Executes the shared INSERT for each parameter row in groups of batchSize. It reports each
     * generated key together with the list index of the row it belongs to, which is how the caller
     * maps keys back to MetaObjects.
     */
    protected abstract int[] batchInsert(BiConsumer<Integer, Object> idSetter, int batchSize,
                                         String sql, List<Object[]> paramValues);

    /// Update

    @Override
    public final int update(Tnp tnp, Object entity, List<String> names, WhereSql whereSql) {
        // A null entity updates nothing. names limits the fields the MetaObject offers for the SET
        // list, and whereSql selects the rows.
        return entity == null ? 0 : update(tnp, MetaObject.of(entity, nonNullClassInfo(entity.getClass()), names), whereSql);
    }

    private int update(Tnp tnp, MetaObject metaObject, WhereSql whereSql) {
        // EMPTY means match nothing, so no statement runs and 0 is returned. checkVersion and
        // updateFill run before columnsForUpdate, so filled values land in the SET list and a
        // missing version stops the call before SQL is built.
        if (whereSql == WhereSql.EMPTY) return 0;
        checkVersion(metaObject);
        updateFill(metaObject);
        List<String> columns = metaObject.columnsForUpdate();
        SqlBuilder builder = builder().update(tnp == null ? metaObject.classInfo.tnp : tnp, columns, columns,
                ValueType.PLACEHOLDER, false);
        // For versioned classes the SET list gains an assignment of the version column to itself
        // plus 1, so the database raises the version in the same statement that writes the data.
        if (metaObject.classInfo.versionField != null) {
            builder.comma().wrap(metaObject.classInfo.versionName)
                    .eq(metaObject.classInfo.versionName, ValueType.WRAP).plus().append('1');
        }
        List<Object> params = null;
        // The version guard is ANDed onto the caller's clause, or becomes the whole WHERE when
        // that clause is blank, and its value is bound after the clause's params. For example, a
        // clause 'WHERE a = ?' with params [5] and version 3 gives '... WHERE a = ? AND version =
        // ?' with where params [5, 3].
        if (whereSql != null) {
            String whereSql0 = whereSql.value();
            if (metaObject.classInfo.versionField != null) {
                if (NullHelp.isBlank(whereSql0))
                    builder.where();
                else
                    builder.space().append(whereSql0).and();
                builder.wrap(metaObject.classInfo.versionName).eq();
                List<Object> params0 = whereSql.params();
                if (NullHelp.isEmpty(params0))
                    params = ToList.get(1).add(metaObject.getVersion()).build();
                else
                    params = ToList.get(params0.size() + 1).add(params0).add(metaObject.getVersion()).build();
            } else {
                builder.space().append(whereSql0);
                params = whereSql.params();
            }
        } else if (metaObject.classInfo.versionField != null) {
            // A null WhereSql on a versioned class still gets a WHERE on the version alone. With
            // no version field and a null WhereSql, no WHERE clause is appended at all.
            builder.where().wrap(metaObject.classInfo.versionName).eq();
            params = ToList.get(1).add(metaObject.getVersion()).build();
        }
        // metaObject.values(columns, params) supplies every bound value; the SET placeholders come
        // first in the text and the where placeholders after them. Unlike updateById, this path
        // leaves the in-memory version unchanged.
        return update(builder.build(), metaObject.values(columns, params).toArray());
    }

    private void checkVersion(MetaObject metaObject) {
        // Fails with a client error when the class has a version field but the object's version is
        // blank, because every versioned UPDATE binds that value.
        ClientFailureMsg.requireNon(metaObject.classInfo.versionField != null && NullHelp.isBlank(metaObject.getVersion()),
                "数据缺失版本号");
    }

    @Override
    public final int updateByColumn(Tnp tnp, Object entity, List<String> names, String fieldName, Object fieldValue,
                                    Condition condition, Boolean logic) {
        // Builds a single-field condition from the entity's own class and delegates to update, so
        // the EMPTY and null rules of update apply to that condition.
        return entity == null ? 0 : update(tnp, entity, names,
                whereSql(nonNullClassInfo(entity.getClass()), fieldName, fieldValue, condition, logic));
    }

    @Override
    public final int updateById(Tnp tnp, Object entity, List<String> names) {
        // A null entity updates nothing; otherwise names limits the SET fields as in update.
        return entity == null ? 0 : updateById(tnp, MetaObject.of(entity, nonNullClassInfo(entity.getClass()), names));
    }

    private int updateById(Tnp tnp, MetaObject metaObject) {
        // A blank id updates nothing. The statement matches on id and, for versioned classes, also
        // on the current version, so a row whose stored version differs is not matched and 0 rows
        // come back.
        if (NullHelp.isBlank(metaObject.getId())) return 0;
        checkVersion(metaObject);
        updateFill(metaObject);
        List<String> columns = metaObject.columnsForUpdate();
        // Placeholder SQL and the array from updateByIdParams share one order: SET values, then
        // version when present, then id.
        String sql = updateByIdSql(tnp, metaObject, columns, columns, ValueType.PLACEHOLDER, false);
        Object[] params = updateByIdParams(metaObject, metaObject.values(columns));
        int row = update(sql, params);
        // Only when fail(row) is false is the in-memory version raised to match the database. For
        // example, version 4 is matched in SQL, the row becomes 5, and the object's version is set
        // to 5L.
        if (!fail(row) && metaObject.classInfo.versionField != null)
            metaObject.setVersion(NumberHelp.getLong(metaObject.getVersion()) + 1);
        return row;
    }

    private String updateByIdSql(Tnp tnp, MetaObject metaObject, List<String> columns, List<?> values, ValueType type,
                                 boolean ignoreNullField) {
        // type decides how values appear in the text. PLACEHOLDER leaves parameters to be bound
        // later from updateByIdParams, while ESCAPE writes the SET values, the version and the id
        // into the SQL itself.
        SqlBuilder builder = builder().update(tnp == null ? metaObject.classInfo.tnp : tnp, columns, values, type,
                ignoreNullField);
        if (metaObject.classInfo.versionField != null) {
            builder.comma().wrap(metaObject.classInfo.versionName).eq(metaObject.classInfo.versionName,
                    ValueType.WRAP).plus().append('1');
        }
        // The WHERE always ends with the id condition. A version condition, when present, comes
        // first and is joined by AND.
        builder.where();
        if (metaObject.classInfo.versionField != null) {
            builder.wrap(metaObject.classInfo.versionName).eq(metaObject.getVersion(), type).and();
        }
        return builder.wrap(metaObject.classInfo.idName).eq(metaObject.getId(), type).build();
    }

    private Object[] updateByIdParams(MetaObject metaObject, List<?> values) {
        // Capacity is values plus 2 to hold the version and id that follow the SET values,
        // matching the placeholder order written by updateByIdSql.
        List<Object> result = ToList.get(values.size() + 2).add(values).build();
        if (metaObject.classInfo.versionField != null)
            result.add(metaObject.getVersion());
        result.add(metaObject.getId());
        return result.toArray();
    }

    @Override
    public final int[] batchUpdateById(Tnp tnp, List<?> entities, List<String> names, int batchSize) {
        if (NullHelp.isAnyNull(entities)) return ArrayConstant.EMPTY_INT_ARRAY;
        // Same entry rules as batchInsert: the first element's class describes every element, and
        // any field names turn on the shared-statement form.
        return batchUpdateById(tnp, MetaObject.of(entities, nonNullClassInfo(entities.get(0).getClass()), names),
                batchSize, NullHelp.nonEmpty(names));
    }

    /**
     * Every MetaObject is version-checked and filled before any SQL is built, so one object
     * without a version stops the whole batch before the database is touched. Neither path raises
     * the in-memory versions.
     */
    int[] batchUpdateById(Tnp tnp, List<MetaObject> metaObjects, int batchSize, boolean force) {
        if (metaObjects.isEmpty()) return ArrayConstant.EMPTY_INT_ARRAY;
        metaObjects.forEach(meta -> {
            checkVersion(meta);
            updateFill(meta);
        });
        // With force, one placeholder statement is built from the first object's columns, and
        // every object binds its values, version and id against it.
        if (force) {
            MetaObject metaObject = metaObjects.get(0);
            List<String> columns = metaObject.columnsForUpdate();
            String sql = updateByIdSql(tnp, metaObject, columns, columns, ValueType.PLACEHOLDER, true);
            return executeBatch(batchSize, sql, ToList.explicitCollect(metaObjects.stream()
                    .map(meta -> updateByIdParams(meta, meta.values(columns))), metaObjects.size()));
        }
        // Without force, each object gets its own statement with escaped literals built from its
        // own update columns.
        return executeBatch(batchSize, metaObjects.stream().map(meta -> {
            List<String> columns = meta.columnsForUpdate();
            return updateByIdSql(tnp, meta, columns, meta.values(columns), ValueType.ESCAPE,
                    true);
        }).toArray(String[]::new));
    }

    /// InsertOrUpdate

    @Override
    public final int insertOrUpdate(Tnp tnp, Object entity, List<String> names, Boolean logic, String... uniqueFields) {
        if (entity == null) return 0;
        ClassInfo classInfo = nonNullClassInfo(entity.getClass());
        // setId runs before MetaObject.of, so the MetaObject is built from the entity after any id
        // from a matching stored row has been copied onto it.
        return insertOrUpdate(tnp, MetaObject.of(setId(tnp, classInfo, entity, logic, uniqueFields), classInfo, names));
    }

    private int insertOrUpdate(Tnp tnp, MetaObject metaObject) {
        // An object with an existing id goes to updateById, with its blank-id, version and fill
        // rules. Any other object goes to insert, with insertFill and backId.
        return metaObject.existId ? updateById(tnp, metaObject) : insert(tnp, metaObject);
    }

    private Object setId(Tnp tnp, ClassInfo classInfo, Object entity, Boolean logic, String... uniqueFields) {
        // Nothing is looked up when no unique fields are given or when the entity already has a
        // non-blank id.
        if (NullHelp.isEmpty(uniqueFields)) return entity;
        Object id = classInfo.getId(entity);
        if (NullHelp.nonBlank(id))
            return entity;
        WhereSql whereSql = null;
        // The id field is dropped from the unique fields because its value is blank at this point.
        // If it was the only field, whereSql stays null and the entity is left unchanged.
        if (uniqueFields.length == 1) {
            if (!classInfo.idField.getName().equals(uniqueFields[0]))
                whereSql = whereSql(classInfo, uniqueFields[0], classInfo.getByName(uniqueFields[0], entity), Condition.EQ, logic);
        } else {
            // Several fields: every field except the id is paired with the entity's value for it,
            // and they are combined into one equality condition.
            List<String> fieldNames = new ArrayList<>(uniqueFields.length);
            List<Object> fieldValues = new ArrayList<>(uniqueFields.length);
            for (String uniqueField : uniqueFields) {
                if (!classInfo.idField.getName().equals(uniqueField)) {
                    fieldNames.add(uniqueField);
                    fieldValues.add(classInfo.getByName(uniqueField, entity));
                }
            }
            if (!fieldNames.isEmpty())
                whereSql = whereSql(classInfo, fieldNames, fieldValues, Condition.EQ, logic);
        }
        if (whereSql != null) {
            // Only the id column is fetched, with unique set, so more than one matching row makes
            // selectOne throw. A match copies its id onto the entity, which later turns the write
            // into an update.
            Object oldEntity = selectOne(tnp, classInfo.cls, true, Collections.singletonList(classInfo.idField.getName()), whereSql);
            if (oldEntity != null)
                classInfo.setId(entity, classInfo.getId(oldEntity));
        }
        return entity;
    }

    @Override
    public final int[] batchInsertOrUpdate(Tnp tnp, List<?> entities, List<String> names, Boolean logic,
                                           int batchSize, String... uniqueFields) {
        if (NullHelp.isAnyNull(entities)) {
            return ArrayConstant.EMPTY_INT_ARRAY;
        }
        ClassInfo classInfo = nonNullClassInfo(entities.get(0).getClass());
        // The first element's class describes the whole list. setIds fills in ids from stored rows
        // before the MetaObjects are built, and any field names turn on force.
        return batchInsertOrUpdate(tnp, MetaObject.of(setIds(tnp, classInfo, entities, logic, uniqueFields),
                classInfo, names), batchSize, NullHelp.nonEmpty(names));
    }

    /**
     * Splits the objects into inserts and updates and marks each update position with -1 in
     * result, so the two batch results can be put back in input order.
     */
    private int[] batchInsertOrUpdate(Tnp tnp, List<MetaObject> metaObjects, int batchSize, boolean force) {
        int len = metaObjects.size();
        if (len == 0) return ArrayConstant.EMPTY_INT_ARRAY;

        int[] result = new int[len];
        List<MetaObject> inserts = new LinkedList<>();
        List<MetaObject> updates = new LinkedList<>();

        // Insert positions are left at 0 and update positions set to -1; only the -1 marker
        // matters to merge.
        for (int i = 0; i < len; i++) {
            MetaObject meta = metaObjects.get(i);
            if (meta.existId) {
                updates.add(meta);
                result[i] = -1;  // 标记为更新操作
            } else {
                inserts.add(meta);
            }
        }

        // Inserts run before updates. Each list follows the same force rule as the plain batch
        // methods, and an empty list returns an empty array without running SQL.
        int[] insertResult = batchInsert(tnp, inserts, batchSize, force);
        int[] updateResult = batchUpdateById(tnp, updates, batchSize, force);

        return merge(result, insertResult, updateResult);
    }

    /**
     * Puts the two count arrays back in input order by walking result: a -1 slot takes the next
     * update count and any other slot the next insert count. When one side runs out, the loop
     * stops and the rest of the other side fills the remaining slots after i. Example: positions
     * [U, I, U, I] with updates [1, 1] and inserts [1, 1] fill slots 0 to 2, stop at i = 2, then
     * copy insert index 1 into slot 3.
     */
    private int[] merge(int[] result, int[] insertResult, int[] updateResult) {
        int ulen = updateResult.length;
        int ilen = insertResult.length;

        // If either side is empty, the other array already matches input order and is returned as
        // it is.
        if (ulen == 0) return insertResult;
        if (ilen == 0) return updateResult;

        int uidx = 0;
        int iidx = 0;
        int len = result.length;
        int i;

        for (i = 0; i < len; i++) {
            if (result[i] == -1) {
                result[i] = updateResult[uidx++];
                if (uidx == ulen) break;
            } else {
                result[i] = insertResult[iidx++];
                if (iidx == ilen) break;
            }
        }

        // All -1 slots are used once the updates run out, so the remaining slots are all inserts,
        // and the other way round.
        if (uidx == ulen)
            System.arraycopy(insertResult, iidx, result, i + 1, ilen - iidx);
        else
            System.arraycopy(updateResult, uidx, result, i + 1, ulen - uidx);

        return result;
    }

    /**
     * Batch form of setId. Entities whose getId is null are matched against stored rows by their
     * unique field values in one IN query, and each matching row's id is copied onto them.
     * Entities that already have an id are left alone, and the same list instance is returned.
     */
    private List<?> setIds(Tnp tnp, ClassInfo classInfo, List<?> entities, Boolean logic, String... uniqueFields) {
        if (NullHelp.isEmpty(uniqueFields)) return entities;
        List<?> nonIdEntities = ToList.explicitCollect(entities.stream().filter(item -> classInfo.getId(item) == null), entities.size());
        int nonIdEntitiesSize = nonIdEntities.size();
        if (nonIdEntitiesSize == 0) return entities;
        // With a single unique field that is the id field itself, nothing is looked up.
        if (uniqueFields.length == 1) {
            if (!classInfo.idField.getName().equals(uniqueFields[0])) {
                // Single field: each unique value maps to the set of pending entities that share
                // it, so one stored row can give its id to several entities with that value.
                Map<Object, Set<Object>> uniqueValEntityMap =
                        ToMap.get(nonIdEntitiesSize, 1).build();
                Field uniqueField = classInfo.getFieldByName(uniqueFields[0]);
                for (Object entity : nonIdEntities) {
                    uniqueValEntityMap.computeIfAbsent(AccessibleHelp.getField(uniqueField, entity),
                                    k -> ToSet.get(nonIdEntitiesSize, 1).build())
                            .add(entity);
                }

                // The IN query selects only the id and the unique field and streams the rows
                // through query with no limiter. Each row's value is looked up in the map.
                if (!uniqueValEntityMap.isEmpty()) {
                    WhereSql whereSql = whereSql(classInfo, uniqueFields[0], uniqueValEntityMap.keySet(), Condition.IN, logic);
                    if (whereSql != null)
                        query(tnp, classInfo.cls, null, null, null, item -> {
                            Set<Object> newEntities = uniqueValEntityMap.get(AccessibleHelp.getField(uniqueField, item));
                            if (newEntities != null) {
                                Object id = classInfo.getId(item);
                                newEntities.forEach(newEntity -> classInfo.setId(newEntity, id));
                            }
                        }, Integer.MAX_VALUE, Arrays.asList(classInfo.idField.getName(), uniqueFields[0]), whereSql);
                }
            }
        } else {
            // The id field is removed from several unique fields, and nothing is looked up if no
            // other field remains.
            List<String> uniqueFieldNames = new ArrayList<>(uniqueFields.length);
            for (String uniqueField : uniqueFields) {
                if (!classInfo.idField.getName().equals(uniqueField))
                    uniqueFieldNames.add(uniqueField);
            }
            int uniqueFieldSize = uniqueFieldNames.size();
            if (uniqueFieldSize > 0) {
                // Several fields: uniqueFieldFieldValesMap collects the distinct values of each
                // field for its IN list. uniqueValEntityMap nests one map level per field in field
                // order, and the last level holds the entity. When two entities share the whole
                // tuple, the later one replaces the earlier in the map.
                Map<String, Set<Object>> uniqueFieldFieldValesMap = ToMap.get(uniqueFieldSize).build();
                Map<Object, Object> uniqueValEntityMap =
                        ToMap.get(nonIdEntitiesSize, uniqueFieldSize).build();
                for (Object entity : nonIdEntities) {
                    Map<Object, Object> uniqueValEntityMapRef = uniqueValEntityMap;
                    // Walks the first n-1 fields and creates intermediate maps as needed. The
                    // unchecked cast holds because only maps are stored at these levels.
                    for (int i = 0; i < uniqueFieldSize - 1; i++) {
                        String uniqueField = uniqueFieldNames.get(i);
                        Object uniqueVal = classInfo.getByName(uniqueField, entity);
                        uniqueFieldFieldValesMap.computeIfAbsent(uniqueField,
                                        k -> ToSet.get(nonIdEntitiesSize, uniqueFieldSize).build())
                                .add(uniqueVal);
                        uniqueValEntityMapRef = (Map<Object, Object>) uniqueValEntityMapRef.computeIfAbsent(
                                uniqueVal, k -> ToMap.get(nonIdEntitiesSize, uniqueFieldSize).build());
                    }
                    String uniqueField = uniqueFieldNames.get(uniqueFieldSize - 1);
                    Object uniqueVal = classInfo.getByName(uniqueField, entity);
                    uniqueFieldFieldValesMap.computeIfAbsent(uniqueField,
                                    k -> ToSet.get(nonIdEntitiesSize, uniqueFieldSize).build())
                            .add(uniqueVal);
                    // The last field's value is the key of the entity itself.
                    uniqueValEntityMapRef.put(uniqueVal, entity);
                }

                // Each field gets its own IN list, so the query can return rows whose combination
                // never occurs among the entities; the nested lookup below filters those out. For
                // example, entities (a=1, b=x) and (a=2, b=y) query a IN {1,2} and b IN {x,y}. A
                // stored row (1, y) finds map[1], has no entry for y, and is skipped.
                List<Object> uniqueFieldValues = ToList.explicitCollect(
                        uniqueFieldNames.stream().map(uniqueFieldFieldValesMap::get), uniqueFieldSize);
                WhereSql whereSql = whereSql(classInfo, uniqueFieldNames, uniqueFieldValues, Condition.IN, logic);
                if (whereSql != null) {
                    // The id column comes first, followed by the unique fields deduplicated
                    // through a set.
                    List<String> fieldNames = new ArrayList<>(uniqueFieldSize + 1);
                    fieldNames.add(classInfo.idField.getName());
                    fieldNames.addAll(ToSet.asSet(uniqueFieldNames));
                    query(tnp, classInfo.cls, null, null, null, item -> {
                        Map<Object, Object> currentMap = uniqueValEntityMap;
                        // A missing level means the row's tuple belongs to no pending entity, so
                        // the row is ignored.
                        for (int index = 0; index < uniqueFieldSize - 1; index++) {
                            if (currentMap == null) {
                                return;
                            }
                            currentMap = (Map<Object, Object>) currentMap.get(
                                    classInfo.getByName(uniqueFieldNames.get(index), item));
                        }
                        if (currentMap != null) {
                            Object newEntity = currentMap.get(classInfo.getByName(
                                    uniqueFieldNames.get(uniqueFieldSize - 1), item));
                            if (newEntity != null)
                                classInfo.setId(newEntity, classInfo.getId(item));
                        }
                    }, Integer.MAX_VALUE, fieldNames, whereSql);
                }
            }
        }
        return entities;
    }

    /// Delete

    @Override
    public final int delete(Tnp tnp, Class<?> cls, WhereSql whereSql, Boolean logic) {
        return delete(tnp, nonNullClassInfo(cls), whereSql, logic);
    }

    private int delete(Tnp tnp, ClassInfo classInfo, WhereSql whereSql, Boolean logic) {
        // EMPTY deletes nothing and returns 0. A null WhereSql appends no WHERE clause, and the
        // table defaults to the class's own tnp.
        if (whereSql == WhereSql.EMPTY) return 0;
        tnp = tnp == null ? classInfo.tnp : tnp;
        SqlBuilder builder = builder();
        // A null logic means a logical delete exactly when the class has a logic field. A logical
        // delete is an UPDATE of the logic column, set to logicDelVal written as a literal or,
        // when logicDelVal is null, to the id column's value through ValueType.WRAP. Otherwise a
        // physical DELETE is built.
        if (logic == null ? classInfo.logicField != null : logic)
            if (classInfo.logicDelVal == null)
                builder.update(tnp, Collections.singletonList(classInfo.logicName), Collections.singletonList(classInfo.idName),
                        ValueType.WRAP, false);
            else
                builder.update(tnp, Collections.singletonList(classInfo.logicName), Collections.singletonList(classInfo.logicDelVal),
                        ValueType.ESCAPE, false);
        else
            builder.delete(tnp);
        // The where params are bound only when present; with no clause the statement runs with an
        // empty parameter array.
        Object[] params = ArrayConstant.EMPTY_OBJECT_ARRAY;
        if (whereSql != null) {
            builder.space().append(whereSql.value());
            List<Object> whereParams = whereSql.params();
            if (NullHelp.nonEmpty(whereParams))
                params = whereParams.toArray();
        }
        return update(builder.build(), params);
    }

    @Override
    public final int deleteByColumn(Tnp tnp, Class<?> cls, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        ClassInfo classInfo = nonNullClassInfo(cls);
        // The condition is built with logic FALSE, while the delete's own logic argument still
        // decides between a logical and a physical delete.
        return delete(tnp, classInfo, whereSql(classInfo, fieldName, fieldValue, condition, Boolean.FALSE), logic);
    }

    @Override
    public final int deleteByIds(Tnp tnp, Class<?> cls, Collection<?> ids, Boolean logic) {
        ClassInfo classInfo = nonNullClassInfo(cls);
        // All ids go into one IN condition on the id field, so the whole set is removed with a
        // single statement.
        return delete(tnp, classInfo, whereSql(classInfo, classInfo.idField.getName(), ids, Condition.IN, Boolean.FALSE), logic);
    }

    @Override
    public final int deleteByIds(Tnp tnp, Collection<?> entities, Boolean logic) {
        if (NullHelp.isAnyNull(entities)) return 0;
        ClassInfo classInfo = nonNullClassInfo(entities.iterator().next().getClass());
        // When NullHelp.isAnyNull flags the collection, 0 is returned. Otherwise ids are collected
        // into a set before the IN condition, so duplicates collapse, and the first entity's class
        // describes all of them.
        return delete(tnp, classInfo, whereSql(classInfo, classInfo.idField.getName(),
                ToSet.explicitCollect(entities.stream().map(classInfo::getId), entities.size()),
                Condition.IN, Boolean.FALSE), logic);
    }

    @Override
    public final int deleteById(Tnp tnp, Class<?> cls, Object id, Boolean logic) {
        return deleteById(tnp, nonNullClassInfo(cls), id, logic);
    }

    private int deleteById(Tnp tnp, ClassInfo classInfo, Object id, Boolean logic) {
        // The id is the single bound parameter for the final id comparison that deleteByIdSql
        // writes.
        return update(deleteByIdSql(tnp, classInfo, logic, false), id);
    }

    private String deleteByIdSql(Tnp tnp, ClassInfo classInfo, Boolean logic, boolean ignoreNullField) {
        tnp = tnp == null ? classInfo.tnp : tnp;
        SqlBuilder builder = builder();
        if (logic == null ? classInfo.logicField != null : logic)
            if (classInfo.logicDelVal == null)
                builder.update(tnp, Collections.singletonList(classInfo.logicName), Collections.singletonList(classInfo.idName),
                        ValueType.WRAP, ignoreNullField);
            else
                builder.update(tnp, Collections.singletonList(classInfo.logicName), Collections.singletonList(classInfo.logicDelVal),
                        ValueType.ESCAPE, ignoreNullField);
        else
            builder.delete(tnp);
        // Both the UPDATE and the DELETE forms end with a WHERE on the id column alone, with one
        // placeholder and no version check.
        return builder.where().wrap(classInfo.idName).eq().build();
    }

    @Override
    public final int deleteById(Tnp tnp, Object entity, Boolean logic) {
        if (entity == null) return 0;
        ClassInfo classInfo = nonNullClassInfo(entity.getClass());
        return deleteById(tnp, classInfo, classInfo.getId(entity), logic);
    }

    @Override
    public final int[] batchDeleteById(Tnp tnp, Class<?> cls, List<?> ids, Boolean logic, int batchSize) {
        return batchDeleteById(tnp, nonNullClassInfo(cls), ids, logic, batchSize);
    }

    private int[] batchDeleteById(Tnp tnp, ClassInfo classInfo, List<?> ids, Boolean logic, int batchSize) {
        if (NullHelp.isEmpty(ids)) return ArrayConstant.EMPTY_INT_ARRAY;
        // An empty id list returns an empty array. Otherwise each id becomes a one-element
        // parameter row for the same placeholder statement, which is built once.
        return executeBatch(batchSize, deleteByIdSql(tnp, classInfo, logic, true), ToList.explicitCollect(
                ids.stream().map(id -> new Object[]{id}), ids.size()));
    }

    @Override
    public final int[] batchDeleteById(Tnp tnp, List<?> entities, Boolean logic, int batchSize) {
        if (NullHelp.isAnyNull(entities)) return ArrayConstant.EMPTY_INT_ARRAY;
        ClassInfo classInfo = nonNullClassInfo(entities.get(0).getClass());
        // Ids are read from every entity through the first entity's ClassInfo, and the delete
        // follows the id list path.
        return batchDeleteById(tnp, classInfo, ToList.explicitCollect(entities.stream()
                .map(classInfo::getId), entities.size()), logic, batchSize);
    }

    /// Query

    @Override
    public final <T> void query(OrmMapping mapping, Type type, Limiter limiter, OrmMapFilter mapFilter,
                                OrmFilter<? super T> filter, OrmConsumer<? super T> consumer, int fetchSize, String sql,
                                Object... params) {
        // At least one of mapFilter, filter and consumer must be given, otherwise
        // NullHelp.requireNon fails before any SQL runs.
        NullHelp.requireNon(mapFilter == null && filter == null && consumer == null);
        OrmMapConsumer mapConsumer;
        if (filter == null && consumer == null)
            mapConsumer = null;
        else {
            // With neither filter nor consumer, rows reach the inner query with no map consumer.
            // Otherwise each row map is parsed into T by the DataType chosen for type.
            DataType dataType = dataType(type);
            mapConsumer = map -> {
                if (limiter != null) {
                    // isLimit drops the row before parsing. isLimitBefore is consulted only after
                    // the filter accepts the row, so rejected rows never reach it, and a row for
                    // which it is true is parsed but not handed on.
                    if (limiter.isLimit()) {
                        return;
                    } else if (filter == null) {
                        // consumer is non-null here, because filter is null and filter and
                        // consumer were not both null.
                        if (!limiter.isLimitBefore())
                            consumer.accept(dataType.parse(type, map));
                    } else {
                        T t = dataType.parse(type, map);
                        if (filter.test(t)) {
                            if (!limiter.isLimitBefore() && consumer != null) {
                                consumer.accept(t);
                            }
                        }
                    }
                } else {
                    // Without a limiter every row is parsed; the filter, when given, decides
                    // whether the consumer sees it.
                    T t = dataType.parse(type, map);
                    if (filter == null || filter.test(t)) {
                        if (consumer != null) {
                            consumer.accept(t);
                        }
                    }
                }
            };
        }
        // The row handling built above is passed on as a map consumer to the map-level query
        // overload, which runs the SQL.
        query(mapping, type, limiter, mapFilter, mapConsumer, fetchSize, sql, params);
    }

    @Override
    public final void query(Tnp tnp, Class<?> cls, Limiter limiter, OrmMapFilter mapFilter,
                            OrmMapConsumer mapConsumer, int fetchSize, List<String> names, WhereSql whereSql) {
        // querySql returns null for EMPTY, and then nothing is queried; otherwise the SELECT runs
        // with the where params.
        Sql sql = querySql(tnp, nonNullClassInfo(cls), names, whereSql);
        if (sql != null)
            query(null, cls, limiter, mapFilter, mapConsumer, fetchSize, sql.value(), sql.toArray());
    }

    final Sql querySql(Tnp tnp, ClassInfo classInfo, List<String> names, WhereSql whereSql) {
        // Selects the requested columns from tnp, or from the class table when tnp is null, and
        // appends the where clause; EMPTY returns null instead of SQL.
        return whereSql == WhereSql.EMPTY ? null : sql(builder().select(tnp == null ? classInfo.tnp : tnp,
                columns(classInfo, names)), whereSql);
    }

    /**
     * Empty names select every mapped column. Otherwise each field name is turned into its column
     * through toColumnName, in the order given.
     */
    private List<String> columns(ClassInfo classInfo, List<String> names) {
        if (NullHelp.isEmpty(names)) return classInfo.getColumns();
        return ToList.explicitCollect(names.stream().map(classInfo::toColumnName), names.size());
    }

    private Sql sql(SqlBuilder builder, WhereSql whereSql) {
        // A null WhereSql gives a Sql with no params backed by builder::build. Otherwise the
        // clause text is appended and its params are kept with the SQL.
        if (whereSql == null)
            return builder::build;
        else {
            builder.space().append(whereSql.value());
            return Sql.of(builder.build(), whereSql.params());
        }
    }

    @Override
    public final <T> void query(Tnp tnp, Class<T> cls, Limiter limiter, OrmMapFilter mapFilter,
                                OrmFilter<? super T> filter, OrmConsumer<? super T> consumer, int fetchSize,
                                List<String> names, WhereSql whereSql) {
        // Same as the map-consumer form above, but rows are parsed into cls and then filtered and
        // consumed.
        Sql sql = querySql(tnp, nonNullClassInfo(cls), names, whereSql);
        if (sql != null)
            query(null, cls, limiter, mapFilter, filter, consumer, fetchSize, sql.value(), sql.toArray());
    }

    @Override
    public final void query(Set<Tnp> tnpSet, Class<?> cls, Limiter limiter, OrmMapFilter mapFilter,
                            OrmMapConsumer mapConsumer, int fetchSize, Executor executor, List<String> names,
                            WhereSql whereSql) {
        // Each tnp runs the same query with the same limiter, filters and consumer. A single tnp
        // runs on the calling thread; several are handed to Runner.run with executor as one task
        // each, so the consumer and limiter are shared by all of them.
        if (NullHelp.isEmpty(tnpSet)) return;
        ClassInfo classInfo = nonNullClassInfo(cls);
        Consumer<Tnp> action = tnp -> {
            Sql sql = querySql(tnp, classInfo, names, whereSql);
            if (sql != null)
                query(null, cls, limiter, mapFilter, mapConsumer, fetchSize, sql.value(), sql.toArray());
        };
        if (tnpSet.size() == 1) {
            action.accept(tnpSet.iterator().next());
            return;
        }
        Runner.run(ToList.explicitCollect(tnpSet.stream().map(tnp -> () -> action.accept(tnp)), tnpSet.size()), executor);
    }

    @Override
    public final <T> void query(Set<Tnp> tnpSet, Class<T> cls, Limiter limiter, OrmMapFilter mapFilter,
                                OrmFilter<? super T> filter, OrmConsumer<? super T> consumer, int fetchSize,
                                Executor executor, List<String> names, WhereSql whereSql) {
        if (NullHelp.isEmpty(tnpSet)) return;
        // Rows from every tnp are parsed with one DataType for cls. The wrapper checks the limiter
        // and filter in the same order as the single-source query.
        DataType dataType = dataType(cls);
        query(tnpSet, cls, limiter, mapFilter, map -> {
            if (limiter != null) {
                if (limiter.isLimit()) {
                    return;
                } else if (filter == null) {
                    if (!limiter.isLimitBefore())
                        consumer.accept(dataType.parse(cls, map));
                } else {
                    T t = dataType.parse(cls, map);
                    if (filter.test(t)) {
                        if (!limiter.isLimitBefore()) {
                            consumer.accept(t);
                        }
                    }
                }
            } else {
                T t = dataType.parse(cls, map);
                if (filter == null || filter.test(t)) {
                    consumer.accept(t);
                }
            }
        }, fetchSize, executor, names, whereSql);
    }

    @Override
    public final <T> void update(Tnp tnp, ActionRunner<T> runner, List<String> updateFieldNames, Executor executor) {
        LReference<ClassInfo> reference = new LReference<>();
        boolean force = NullHelp.nonEmpty(updateFieldNames);
        // The ClassInfo is resolved from the first entity of the first batch and kept in the
        // reference for later batches, so every batch must hold the same class.
        Runner.run(runner, entities -> {
            if (reference.get() == null) {
                reference.set(nonNullClassInfo(entities.get(0).getClass()));
            }
            // Each batch is updated by id with no fixed batch size, and any update field names
            // turn on force.
            batchUpdateById(tnp, MetaObject.of(entities, reference.get(), updateFieldNames), -1, force);
        }, null, 0, executor);
    }

    @Override
    public final <T> void delete(Tnp tnp, ActionRunner<T> runner, Boolean logic, Executor executor) {
        LReference<ClassInfo> reference = new LReference<>();
        // Each batch is deleted by id through one placeholder statement, logical or physical
        // according to logic, with the ClassInfo cached as in update.
        Runner.run(runner, entities -> {
            if (reference.get() == null) {
                reference.set(nonNullClassInfo(entities.get(0).getClass()));
            }
            executeBatch(-1, deleteByIdSql(tnp, reference.get(), logic, true),
                    ToList.explicitCollect(entities.stream().map(entity ->
                            new Object[]{reference.get().getId(entity)}), entities.size()));
        }, null, -1, executor);
    }

    @Override
    public final <T> List<T> collect(ActionRunner<T> runner) {
        return ToList.collect(runner);
    }

    @Override
    public final <T> int count(ActionRunner<T> runner) {
        AtomicInteger count = new AtomicInteger();
        // Runs the runner once and increments a counter for each element without keeping any of
        // them.
        runner.accept((Consumer<T>) t -> count.incrementAndGet());
        return count.get();
    }

    @Override
    public final <T> PageInfo<T> page(PageInfo<T> result, ActionRunner<T> runner, OrmFilter<? super T> filter,
                                      BiPredicate<? super T, ? super T> equals,
                                      Comparator<? super T> comparator) {
        BiPredicate<? super T, ? super T> eq;
        // Without equals, two elements are equal when their ids match. The ClassInfo is taken
        // lazily from the first element compared and reused after that.
        if (equals == null) {
            LReference<ClassInfo> reference = new LReference<>();
            eq = (e, e1) -> {
                if (reference.get() == null) {
                    reference.set(nonNullClassInfo(e.getClass()));
                }
                return Objects.equals(reference.get().getId(e), reference.get().getId(e1));
            };
        } else
            eq = equals;
        // The counting function runs the runner again each time page calls it, counting the
        // elements that pass the given predicate, or all elements when the predicate is null.
        result.page(runner, filter, predicate -> {
            AtomicInteger count = new AtomicInteger();
            runner.accept((Consumer<T>) t -> {
                if (predicate == null || predicate.test(t))
                    count.incrementAndGet();
            });
            return count.get();
        }, eq, comparator, false);
        return result;
    }

    @Override
    public final <T> List<T> selectTopN(ActionRunner<T> runner, int limit, Comparator<? super T> comparator) {
        // No pre-filter is passed; the limit and comparator alone pick the elements kept.
        return ToList.topN(runner, limit, null, comparator);
    }

    @Override
    public final <T, K> Map<K, List<T>> selectTopN(ActionRunner<T> runner, Function<? super T, ILTag<? extends K>> group,
                                                   Comparator<? super T> comparator) {
        return ToMap.topN(runner, group, null, comparator);
    }

    @Override
    public final <T, K> Map<K, T> selectTopOne(ActionRunner<T> runner, Function<? super T, ? extends K> group,
                                               Comparator<? super T> comparator) {
        return ToMap.topOne(runner, group, null, comparator);
    }

    @Override
    public final <T, K, R> Map<K, R> selectMerge(ActionRunner<T> runner, Function<? super T, ? extends K> group,
                                                 BinaryOperator<T> merger, Function<ILTag<? extends T>, ? extends R> mapper) {
        return ToMap.merge(runner, group, null, merger, mapper);
    }

    @Override
    public final int count(Tnp tnp, Class<?> cls, WhereSql whereSql) {
        if (whereSql == WhereSql.EMPTY) return 0;
        // EMPTY counts 0 without a query. The table comes from tnp, and the class metadata is
        // resolved only when tnp is null.
        Sql sql = sql(builder().count(tnp == null ? nonNullClassInfo(cls).tnp : tnp), whereSql);
        return count(sql.value(), sql.toArray());
    }

    @Override
    public final int countByColumn(Tnp tnp, Class<?> cls, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return count(tnp, cls, whereSql(nonNullClassInfo(cls), fieldName, fieldValue, condition, logic));
    }

    @Override
    public final Double maxColumn(Tnp tnp, Class<?> cls, String fieldName, WhereSql whereSql) {
        // The aggregates return null for EMPTY and read a single Double with unique set, so a
        // query that yields more than one row throws.
        if (whereSql == WhereSql.EMPTY) return null;
        ClassInfo classInfo = nonNullClassInfo(cls);
        Sql sql = sql(builder().max(tnp == null ? classInfo.tnp : tnp, classInfo.toColumnName(fieldName)), whereSql);
        return selectOne(Double.class, true, sql.value(), sql.toArray());
    }

    @Override
    public final Double minColumn(Tnp tnp, Class<?> cls, String fieldName, WhereSql whereSql) {
        if (whereSql == WhereSql.EMPTY) return null;
        ClassInfo classInfo = nonNullClassInfo(cls);
        Sql sql = sql(builder().min(tnp == null ? classInfo.tnp : tnp, classInfo.toColumnName(fieldName)), whereSql);
        return selectOne(Double.class, true, sql.value(), sql.toArray());
    }

    @Override
    public final Double avgColumn(Tnp tnp, Class<?> cls, String fieldName, WhereSql whereSql) {
        if (whereSql == WhereSql.EMPTY) return null;
        ClassInfo classInfo = nonNullClassInfo(cls);
        Sql sql = sql(builder().avg(tnp == null ? classInfo.tnp : tnp, classInfo.toColumnName(fieldName)), whereSql);
        return selectOne(Double.class, true, sql.value(), sql.toArray());
    }

    @Override
    public final Double randColumn(Tnp tnp, Class<?> cls, String fieldName, WhereSql whereSql) {
        if (whereSql == WhereSql.EMPTY) return null;
        // The where clause is handed to the builder directly, which writes it twice (outer query and
        // random start), so its params are bound twice. An absent clause binds no params.
        ClassInfo classInfo = nonNullClassInfo(cls);
        String sql = builder().rand(tnp == null ? classInfo.tnp : tnp, classInfo.toColumnName(fieldName), whereSql);
        return selectOne(Double.class, true, sql, whereSql == null ? ArrayConstant.EMPTY_OBJECT_ARRAY
                : ToList.get(whereSql.params().size() * 2).add(whereSql.params()).add(whereSql.params()).build().toArray());
    }

    @Override
    public final <T> List<T> selectList(Type type, String sql, Object... params) {
        // Rows are first buffered as maps and then parsed in one call by the DataType for type, so
        // the whole result is held in memory.
        List<Map<String, ?>> maps = new LinkedList<>();
        query(null, type, null, null, maps::add, Integer.MAX_VALUE, sql, params);
        return dataType(type).parse(type, maps);
    }

    @Override
    public final <T> List<T> selectList(Tnp tnp, Class<T> cls, List<String> names, WhereSql whereSql) {
        Sql sql = querySql(tnp, nonNullClassInfo(cls), names, whereSql);
        // EMPTY gives an immutable empty list without a query.
        return sql == null ? Collections.emptyList() : selectList(cls, sql.value(), sql.toArray());
    }

    @Override
    public final <T> List<T> selectListByColumn(Tnp tnp, Class<T> cls, List<String> names, String fieldName,
                                                Object fieldValue, Condition condition, Boolean logic) {
        return selectList(tnp, cls, names, whereSql(nonNullClassInfo(cls), fieldName, fieldValue, condition, logic));
    }

    @Override
    public final <T> List<T> selectByIds(Tnp tnp, Class<T> cls, List<String> names, Collection<?> ids, Boolean logic) {
        // When NullHelp.isAnyNull flags the ids, an empty list is returned; otherwise one IN query
        // on the id field is used.
        if (NullHelp.isAnyNull(ids)) return Collections.emptyList();
        ClassInfo classInfo = nonNullClassInfo(cls);
        return selectList(tnp, cls, names, whereSql(classInfo, classInfo.idField.getName(), ids, Condition.IN, logic));
    }

    @Override
    public final <T> List<T> selectByIds(Tnp tnp, Collection<T> entities, List<String> names, Boolean logic) {
        if (NullHelp.isAnyNull(entities)) return Collections.emptyList();
        // The runtime class of the first entity is used as T for every id, and the ids pass
        // through a set first.
        Class<T> cls = (Class<T>) entities.iterator().next().getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        return selectByIds(tnp, cls, names, ToSet.explicitCollect(entities.stream().map(classInfo::getId),
                entities.size()), logic);
    }

    @Override
    public final <T> PageInfo<T> page(PageInfo<T> result, Type type, String sql,
                                      Object... params) {
        // A page size of Integer.MAX_VALUE fetches everything without a count query, and reports
        // page 1 with the total equal to the number of rows fetched.
        if (result.getSize() == Integer.MAX_VALUE) {
            result.setData(this.<T>selectList(type, sql, params));
            result.setPage(1);
            result.setTotal(result.getData().size());
            result.reset();
        } else {
            // Otherwise the total comes from the caller's SQL wrapped by builder.count with the
            // same params. reset runs after the total is set and before getPages is read.
            result.setTotal(count(builder().append(sql).count(), params));
            result.reset();
            // Zero rows, or a requested page past the last one, skip the data query and return
            // result.map().
            if (result.getTotal() <= 0 || result.getPage() > result.getPages()) {
                return result.map();
            }
            result.setData(this.<T>selectList(type, builder().append(sql).page(result), params));
        }
        return result;
    }

    @Override
    public final <T> PageInfo<T> page(PageInfo<T> result, Tnp tnp, Class<T> cls, List<String> names, WhereSql whereSql) {
        Sql sql = querySql(tnp, nonNullClassInfo(cls), names, whereSql);
        return sql == null ? result.map() : page(result, cls, sql.value(), sql.toArray());
    }

    @Override
    public final <T> PageInfo<T> pageByColumn(PageInfo<T> result, Tnp tnp, Class<T> cls, List<String> names, String fieldName,
                                              Object fieldValue, Condition condition, Boolean logic) {
        return page(result, tnp, cls, names, whereSql(nonNullClassInfo(cls), fieldName, fieldValue, condition, logic));
    }

    @Override
    public final <T> T selectOne(Type type, boolean unique, String sql, Object... params) {
        List<T> ts;
        // unique reads every row so that more than one can be rejected. Otherwise the SQL is
        // limited to page 1 of size 1, with the total set to 1 and reset before paging as page
        // does, and only the first row is read.
        if (unique) {
            ts = selectList(type, sql, params);
        } else {
            PageInfo<?> pageInfo = PageInfo.of(1, 1);
            pageInfo.setTotal(1);
            pageInfo.reset();
            ts = selectList(type, builder().append(sql).page(pageInfo), params);
        }
        if (NullHelp.isEmpty(ts)) return null;
        // With unique, more than one row throws a RuntimeException naming the row count and the
        // SQL.
        if (unique && ts.size() > 1)
            throw new RuntimeException(ToString.format("TooManyResults[size:%d,sql:%s]", ts.size(), sql));
        return ts.get(0);
    }

    @Override
    public final <T> T selectOne(Tnp tnp, Class<T> cls, boolean unique, List<String> names, WhereSql whereSql) {
        Sql sql = querySql(tnp, nonNullClassInfo(cls), names, whereSql);
        return sql == null ? null : selectOne(cls, unique, sql.value(), sql.toArray());
    }

    @Override
    public final <T> T selectOneByColumn(Tnp tnp, Class<T> cls, boolean unique, List<String> names, String fieldName,
                                         Object fieldValue, Condition condition, Boolean logic) {
        return selectOne(tnp, cls, unique, names, whereSql(nonNullClassInfo(cls), fieldName, fieldValue, condition, logic));
    }

    @Override
    public final <T> T selectById(Tnp tnp, Class<T> cls, List<String> names, Object id, Boolean logic) {
        // A null id returns null without a query; otherwise the id must match one row at most.
        if (id == null) return null;
        ClassInfo classInfo = nonNullClassInfo(cls);
        return selectOne(tnp, cls, true, names,
                whereSql(classInfo, classInfo.idField.getName(), id, Condition.EQ, logic));
    }

    @Override
    public final <T> T selectById(Tnp tnp, T entity, List<String> names, Boolean logic) {
        if (entity == null) return null;
        Class<T> cls = (Class<T>) entity.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        return selectById(tnp, cls, names, classInfo.getId(entity), logic);
    }

    /// Tree

    @Override
    public final <T extends TreeEntity<T>> int insertTree(T tree, TreeNode.SetterFromParent<T> setter, Consumer<? super T> checker,
                                                         String name) {
        if (tree == null) return 0;
        Class<T> cls = (Class<T>) tree.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);

        // A positive parent id must name a stored row, which is checked before apply. A null or
        // non-positive parent id makes the tree a root.
        Long pId = tree.getParentId();
        boolean hasPid = pId != null && pId > 0L;
        T pTree;
        if (hasPid) {
            ClientFailureMsg.requireNonNull(pTree = selectById(cls, pId),
                    "%s父级ID:%s不存在", name, pId);
        } else {
            pTree = null;
        }

        return apply(() -> {
            T updatePTree = null;
            if (hasPid) {
                // The level is one below the parent. The rootId is the parent's rootId, or the
                // parent's id when the parent is a root (rootId 0). Example: a parent with id 7
                // and rootId 0 gives rootId 7; a parent with rootId 3 gives 3.
                tree.setLevel(pTree.getLevel() + 1);
                tree.setRootId(pTree.getRootId() == 0 ? pId : pTree.getRootId());
                // The existing children of the parent are read, and the one ranked first by
                // TreeEntity.lbtCmp, at an offset of the parent tag length plus one, becomes pre.
                // The new tag is derived from the parent's tag and pre's tag.
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "parentId", pId, Condition.EQ, Boolean.TRUE));
                List<T> lbt = this.selectTopN(runner, 1,
                        (t, u) -> TreeEntity.lbtCmp(pTree.getTag().length() + 1, t.getTag(), u.getTag()));
                T pre = lbt.isEmpty() ? null : lbt.get(0);
                tree.setTag(TreeEntity.tag(pTree.getTag(), pre == null ? null : pre.getTag()));
                // A missing sort follows pre, so a pre sort of 4 gives 5; with no siblings it
                // starts at 0.
                if (tree.getSort() == null)
                    tree.setSort(pre == null ? 0 : pre.getSort() + 1);
                if (setter != null)
                    setter.accept(pTree, tree);
                // A parent flagged as leaf gets an update object that holds only its id and leaf
                // FALSE, run after the insert.
                if (Help.isTrue(pTree.getLeaf())) {
                    updatePTree = AccessibleHelp.newInstance(cls);
                    updatePTree.setId(pTree.getId());
                    updatePTree.setLeaf(Boolean.FALSE);
                }
            } else {
                // A root gets parentId 0, level 1 and rootId 0, and its tag follows the top
                // existing level-1 row.
                tree.setParentId(0L);
                tree.setLevel(1);
                tree.setRootId(0L);
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "level", 1, Condition.EQ, Boolean.TRUE));
                List<T> lbt = this.selectTopN(runner, 1, (t, u) -> TreeEntity.lbtCmp(0, t.getTag(), u.getTag()));
                T pre = lbt.isEmpty() ? null : lbt.get(0);
                tree.setTag(TreeEntity.tag(null, pre == null ? null : pre.getTag()));
                if (tree.getSort() == null)
                    tree.setSort(pre == null ? 0 : pre.getSort() + 1);
            }
            if (checker != null)
                checker.accept(tree);
            // The insert and, when needed, the parent update must both succeed; otherwise
            // requireNon throws inside apply.
            int row = insert(tree);
            NullHelp.requireNon(fail(row) || updatePTree != null && fail(updateById(updatePTree)));
            return row;
        });
    }

    @Override
    public final <T extends TreeEntity<T>> int[] batchInsertTree(List<T> trees, TreeNode.SetterFromParent<T> setter,
                                                                 Consumer<List<T>> checker, String name) {
        if (NullHelp.isEmpty(trees)) return ArrayConstant.EMPTY_INT_ARRAY;
        // The first tree's runtime class describes the whole list.
        Class<T> cls = (Class<T>) trees.iterator().next().getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);

        // Trees with a null or non-positive parent id are roots; the rest go into the list with
        // parents.
        Map<Boolean, List<T>> map = trees.stream().collect(
                Collectors.partitioningBy(tree -> tree.getParentId() == null || tree.getParentId() <= 0));

        List<T> nonParentIdList = map.get(Boolean.TRUE);
        List<T> hasParentIdList = map.get(Boolean.FALSE);

        Set<Long> pIds;
        List<T> pTrees;
        // Parent ids are deduplicated and loaded in one query. When fewer rows come back, the
        // missing ids are listed in the thrown client error, so every parent must already be
        // stored.
        if (!hasParentIdList.isEmpty()) {
            pIds = ToSet.explicitCollect(hasParentIdList.stream().map(TreeEntity::getParentId), hasParentIdList.size());
            pTrees = selectByIds(cls, pIds);
            if (pTrees.size() != pIds.size()) {
                Set<Long> ids = ToSet.explicitCollect(pTrees.stream().map(TreeNode::getId), pTrees.size());
                pIds.removeAll(ids);
                throw PRException.of(ClientFailureMsg.fail("%s父级ID:%s不存在", name,
                        ToString.joining(pIds, ",")));
            }
        } else {
            pIds = Collections.emptySet();
            pTrees = Collections.emptyList();
        }

        return apply(() -> {
            if (!nonParentIdList.isEmpty()) {
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "level", 1, Condition.EQ, Boolean.TRUE));
                List<T> lbt = this.selectTopN(runner, 1, (t, u) -> TreeEntity.lbtCmp(0, t.getTag(), u.getTag()));
                // New roots chain from the last existing root tag: each new tag is derived from
                // the previous one and becomes the base for the next. Missing sorts count up from
                // the last root's sort plus one, so a last sort of 2 gives 3, 4 and so on in list
                // order.
                LReference<String> tag = new LReference<>(lbt.isEmpty() ? null : lbt.get(0).getTag());
                IReference sort = new IReference(lbt.isEmpty() ? 0 : lbt.get(0).getSort() + 1);
                nonParentIdList.forEach(tree -> {
                    tree.setParentId(0L);
                    tree.setLevel(1);
                    tree.setRootId(0L);
                    tree.setTag(TreeEntity.tag(null, tag.get()));
                    tag.set(tree.getTag());
                    if (tree.getSort() == null)
                        tree.setSort(sort.getAndIncrement());
                });
            }

            List<T> updatePTrees = new ArrayList<>(pTrees.size());
            if (!hasParentIdList.isEmpty()) {
                // One query over all parent ids keeps, per parent, the top existing child by
                // lbtCmp, using that parent's tag length plus one as the offset.
                Map<Long, T> pTreeMap = ToMap.explicitCollect(pTrees.stream(), TreeNode::getId, Function.identity(),
                        pTrees.size());
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "parentId", pIds, Condition.IN, Boolean.TRUE));

                Map<Long, T> pIdMap = selectTopOne(runner, TreeEntity::getParentId, (t, u) ->
                        TreeEntity.lbtCmp(pTreeMap.get(t.getParentId()).getTag().length() + 1, t.getTag(), u.getTag()));
                // tags and sorts hold, per parent, the last tag handed out and the next sort. They
                // start from the existing top child, or null and 0, and move on as each new child
                // is processed, so siblings in the batch get successive tags and sorts.
                Map<Long, String> tags = ToMap.explicitCollect(pIds.stream(), Function.identity(), pId ->
                {
                    T lbtTree = pIdMap.get(pId);
                    return lbtTree == null ? null : lbtTree.getTag();
                }, pIdMap.size());
                Map<Long, IReference> sorts = ToMap.explicitCollect(pIds.stream(), Function.identity(), pId ->
                {
                    T lbtTree = pIdMap.get(pId);
                    return new IReference(lbtTree == null ? 0 : lbtTree.getSort() + 1);
                }, pIdMap.size());
                hasParentIdList.forEach(tree -> {
                    Long pId = tree.getParentId();
                    T pTree = pTreeMap.get(pId);
                    // Level and rootId follow the same rule as insertTree: one below the parent,
                    // and the parent's id as root when the parent is itself a root.
                    tree.setLevel(pTree.getLevel() + 1);
                    tree.setRootId(pTree.getRootId() == 0 ? pId : pTree.getRootId());
                    tree.setTag(TreeEntity.tag(pTree.getTag(), tags.get(pId)));
                    tags.put(pId, tree.getTag());
                    if (tree.getSort() == null)
                        tree.setSort(sorts.get(pId).getAndIncrement());
                    if (setter != null)
                        setter.accept(pTree, tree);
                    // Each child of a leaf parent adds an update that carries only the parent id
                    // and leaf FALSE.
                    if (Help.isTrue(pTree.getLeaf())) {
                        T updatePTree = AccessibleHelp.newInstance(cls);
                        updatePTree.setId(pTree.getId());
                        updatePTree.setLeaf(Boolean.FALSE);
                        updatePTrees.add(updatePTree);
                    }
                });
            }

            if (checker != null)
                checker.accept(trees);
            // All trees are inserted in one batch, then the leaf flags of the parents are cleared.
            // A failed row in either step makes requireNon throw.
            int[] rows = batchInsert(trees);
            NullHelp.requireNon(batchFail(rows) || !updatePTrees.isEmpty() && batchFail(batchUpdateById(updatePTrees)));
            return rows;
        });
    }

    @Override
    public final <T extends TreeEntity<T>> int updateTree(T tree, T oldTree, TreeNode.SetterFromParent<T> setter,
                                                         Consumer<? super T> checker, String name) {
        if (tree == null) return 0;
        Class<T> cls = (Class<T>) tree.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        // A missing oldTree is loaded by the tree's id, and the call fails with a client error if
        // no row is found.
        if (oldTree == null)
            oldTree = selectById(cls, tree.getId());
        ClientFailureMsg.requireNonNull(oldTree, "%sID:%s不存在", name, tree.getId());

        // The old parent, tag and level are read before anything changes, because descendants are
        // found by the old tag and shifted by the level difference.
        Long oldPid = oldTree.getParentId();
        String oldTag = oldTree.getTag();
        int oldLevel = oldTree.getLevel();

        T oldPTree;
        // A positive old parent id must still name a stored row.
        if (oldPid > 0) {
            ClientFailureMsg.requireNonNull(oldPTree = selectById(cls, oldPid),
                    "%s父级ID:%s不存在", name, oldPid);
        } else {
            oldPTree = null;
        }

        Long newPid = tree.getParentId();
        boolean hasPid = newPid != null && newPid > 0L;
        T newPTree;
        if (hasPid) {
            // Keeping the same parent reuses the old parent row; a different parent must exist.
            if (Objects.equals(oldPid, newPid))
                newPTree = oldPTree;
            else
                ClientFailureMsg.requireNonNull(newPTree = selectById(cls, newPid),
                        "%s父级ID:%s不存在", name, newPid);
        } else {
            newPTree = null;
        }

        return apply(() -> {
            ZReference change = new ZReference();
            // A move under a different parent recomputes level, rootId and tag as insertTree does,
            // while the given sort is left as it is.
            if (hasPid && !Objects.equals(oldPid, newPid)) {
                change.set(true);
                tree.setLevel(newPTree.getLevel() + 1);
                tree.setRootId(newPTree.getRootId() == 0 ? newPid : newPTree.getRootId());
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "parentId", newPid, Condition.EQ, Boolean.TRUE));
                List<T> lbt = this.selectTopN(runner, 1, (t, u) ->
                        TreeEntity.lbtCmp(newPTree.getTag().length() + 1, t.getTag(), u.getTag()));
                T pre = lbt.isEmpty() ? null : lbt.get(0);
                tree.setTag(TreeEntity.tag(newPTree.getTag(), pre == null ? null : pre.getTag()));
                if (setter != null)
                    setter.accept(newPTree, tree);
            } else if (!hasPid && oldPid > 0) {
                // A move to the root takes its tag from the top existing row with parentId 0.
                change.set(true);
                tree.setParentId(0L);
                tree.setLevel(1);
                tree.setRootId(0L);
                ActionRunner<T> runner = runner(null, cls, null, null, null, 0, null,
                        whereSql(classInfo, "parentId", 0L, Condition.EQ, Boolean.TRUE));
                List<T> lbt = this.selectTopN(runner, 1, (t, u) -> TreeEntity.lbtCmp(0, t.getTag(), u.getTag()));
                T pre = lbt.isEmpty() ? null : lbt.get(0);
                tree.setTag(TreeEntity.tag(null, pre == null ? null : pre.getTag()));
            }
            // When nothing moves, the stored parent id is written back, so a null or unchanged
            // parent id on the input never changes the parent.
            if (!change.get())
                tree.setParentId(oldPid);

            if (checker != null)
                checker.accept(tree);
            // The tree row must update; requireNon throws otherwise.
            int row = updateById(tree);
            NullHelp.requireNon(fail(row));

            if (change.get()) {
                // Descendants are looked up by the old tag, which they still carry at this point.
                List<T> children = children(cls, oldTag);
                if (!children.isEmpty()) {
                    // Each descendant shifts its level by the tree's level change, takes the new
                    // root and swaps the old tag prefix for the new one. Example: old tag 'A.B'
                    // gives idx 3, so descendant 'A.B.C' under new tag 'X.Y' becomes 'X.Y.C'; a
                    // move from level 2 to 3 adds 1 to every descendant.
                    int delta = tree.getLevel() - oldLevel;
                    // A moved tree that became a root is the root of its descendants, hence its
                    // own id.
                    Long newRootId = tree.getRootId() == 0 ? tree.getId() : tree.getRootId();
                    String newTag = tree.getTag();
                    int idx = oldTag.length();
                    children.forEach(e -> {
                        e.setLevel(e.getLevel() + delta);
                        e.setRootId(newRootId);
                        e.setTag(newTag + e.getTag().substring(idx));
                    });
                    // The setter is applied to the regrouped descendants starting from the moved
                    // tree, before they are written back.
                    if (setter != null)
                        TreeNode.setFromParent(TreeEntity.group(children), tree, setter);
                    NullHelp.requireNon(batchFail(batchUpdateById(children)));
                }

                // A new parent flagged as leaf loses that flag.
                if (newPTree != null && Help.isTrue(newPTree.getLeaf())) {
                    T updatePTree = AccessibleHelp.newInstance(cls);
                    updatePTree.setId(newPTree.getId());
                    updatePTree.setLeaf(Boolean.FALSE);
                    NullHelp.requireNon(fail(updateById(updatePTree)));
                }

                if (oldPTree != null) {
                    List<T> ts = nextChildren(cls, oldPTree.getTag());
                    // The old parent becomes a leaf when it has no direct children left, or the
                    // only one listed is the moved tree.
                    if (ts.isEmpty() || ts.size() == 1 && Objects.equals(ts.get(0).getId(), tree.getId())) {
                        T updatePTree = AccessibleHelp.newInstance(cls);
                        updatePTree.setId(oldPTree.getId());
                        updatePTree.setLeaf(Boolean.TRUE);
                        NullHelp.requireNon(fail(updateById(updatePTree)));
                    }
                }
            }

            return row;
        });
    }

    @Override
    public final <T extends TreeEntity<T>> int insertOrUpdateTree(T tree, TreeNode.SetterFromParent<T> setter,
                                                                  List<SerializableGetter<T>> uniqueFields) {
        if (tree == null) return 0;
        Class<T> cls = (Class<T>) tree.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);

        // The unique fields are named by the getters, and one row at most may match, since
        // selectOne uses unique.
        WhereSql whereSql = WhereInfo.uniqueWhere(classInfo, tree, this::builder,
                Serializer.getFieldNameArray(uniqueFields));

        T oldTree = selectOne(cls, true, null, whereSql);
        // No match inserts the tree. A match copies the stored id and updates against the row
        // found, with no checker and no name.
        if (oldTree == null)
            return insertTree(tree, setter, null, null);
        else {
            tree.setId(oldTree.getId());
            return updateTree(tree, oldTree, setter, null, null);
        }
    }

    @Override
    public final <T extends TreeEntity<T>> int deleteTree(Collection<T> entities) {
        if (NullHelp.isEmpty(entities)) return 0;
        Class<T> cls = (Class<T>) entities.iterator().next().getClass();
        // Entities with a positive parent id are grouped by parent, keeping the ids being deleted.
        // If none has a parent, the rows are only deleted by id, with no leaf updates.
        Map<Long, Set<Long>> map = entities.stream().filter(t -> t.getParentId() > 0)
                .collect(Collectors.groupingBy(TreeEntity::getParentId, Collectors.mapping(TreeEntity::getId, Collectors.toSet())));
        if (map.isEmpty()) return deleteByIds(entities);

        return apply(() -> {
            int row = deleteByIds(entities);
            // The number of deleted rows must equal the number of entities, otherwise requireNon
            // throws inside apply.
            NullHelp.requireNon(row != entities.size());
            Set<Long> pIds = map.keySet();
            List<T> pTrees = selectByIds(cls, pIds);
            // Every parent must still exist; the missing ids are listed in the thrown client
            // error.
            if (pTrees.size() != pIds.size()) {
                Set<Long> ids = ToSet.explicitCollect(pTrees.stream().map(TreeNode::getId), pTrees.size());
                pIds.removeAll(ids);
                throw PRException.of(ClientFailureMsg.fail("父级ID:%s不存在", ToString.joining(pIds, ",")));
            }

            for (T pTree : pTrees) {
                List<T> ts = nextChildren(cls, pTree.getTag());
                // A parent becomes a leaf when no direct child remains, or the only one listed is
                // among the ids just deleted under it.
                if (ts.isEmpty() || ts.size() == 1 && map.get(pTree.getId()).contains(ts.get(0).getId())) {
                    T updatePTree = AccessibleHelp.newInstance(cls);
                    updatePTree.setId(pTree.getId());
                    updatePTree.setLeaf(Boolean.TRUE);
                    NullHelp.requireNon(fail(updateById(updatePTree)));
                }
            }

            return row;
        });
    }

    @Override
    public final <T extends TreeEntity<T>> int deleteTree(Class<T> cls, Collection<?> ids) {
        // Loads the stored rows for the ids first, so parents and tags come from the database
        // rather than the caller.
        return deleteTree(selectByIds(cls, ids));
    }

    @Override
    public final <T extends TreeEntity<T>> List<T> parents(Class<T> cls, String tag, Integer depth) {
        // Every tag returned by TreeEntity.dpTags is looked up in one IN query.
        return selectByTags(cls, TreeEntity.dpTags(tag, depth));
    }

    private <T extends TreeEntity<T>> List<T> selectByTags(Class<T> cls, Collection<String> tags) {
        // No tags means no query and an immutable empty list.
        if (tags.isEmpty()) return Collections.emptyList();
        return selectListByColumn(cls, null, "tag", tags, Condition.IN, Boolean.TRUE);
    }

    @Override
    public final <T extends TreeEntity<T>> List<T> children(Class<T> cls, String tag, Integer depth) {
        // A blank tag returns an empty list without a query.
        if (NullHelp.isBlank(tag)) return Collections.emptyList();
        // With a positive depth, the match on tag + '.' under LIKE_RIGHT is also capped by level
        // at the tag's segment count plus depth. Example: tag '1.4' has 2 segments, so depth 1
        // allows levels up to 3.
        if (depth != null && depth > 0)
            return selectList(cls, whereSql(cls, Arrays.asList("tag", "level"),
                    Arrays.asList(tag + ".", tag.split("\\.").length + depth),
                    Arrays.asList(Condition.LIKE_RIGHT, Condition.LE), Boolean.TRUE));
        // Without a positive depth, every row matching tag + '.' under LIKE_RIGHT is returned.
        return selectListByColumn(cls, null, "tag", tag + ".", Condition.LIKE_RIGHT, Boolean.TRUE);
    }

    @Override
    public final <T extends TreeEntity<T>> List<T> completion(Class<T> cls, Collection<String> tags, Integer depth) {
        if (NullHelp.isEmpty(tags)) return Collections.emptyList();
        // The tags from dpTags for all inputs are merged into one set, so shared entries are
        // queried once.
        return selectByTags(cls, ToSet.collect(tags.stream().flatMap(tag -> TreeEntity.dpTags(tag, true, depth).stream())));
    }

}
