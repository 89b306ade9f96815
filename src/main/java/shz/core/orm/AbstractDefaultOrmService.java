/*
 * Seals the default operations inherited from AbstractOrmService by overriding each one as final
 * and forwarding it straight to the superclass. Every override passes its arguments to super in
 * the same order and returns what super returns, so behaviour is exactly the parent's and only
 * overridability changes. The operations span insert, update, upsert, delete, query and runner
 * creation, paging, top-N selection, counting, column aggregates, selects and tree handling. The
 * class is package-private and abstract, so only types in shz.core.orm can extend it, and a
 * subclass that redeclares any of these signatures fails to compile. No fields are held and no
 * call order is imposed at this level.
 */
package shz.core.orm;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.orm.entity.TreeEntity;
import shz.core.orm.enums.Condition;
import shz.core.orm.param.OrmFilter;
import shz.core.orm.param.OrmMapActionRunner;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.param.OrmMapping;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.structure.limiter.Limiter;
import shz.core.tag.ixx.ILTag;

/**
 * 将父类的默认实现声明为final，子类不可覆盖
 */
abstract class AbstractDefaultOrmService extends AbstractOrmService {
    /**
     * Widest insert form. The entity and includeFields reach the parent as the same references, so
     * whether a null or empty field list means all fields or none is decided by the parent, not
     * here.
     */
    @Override
    public final int insert(Object entity, List<String> includeFields) {
        return super.insert(entity, includeFields);
    }

    /**
     * The one-argument insert goes to the parent's one-argument insert, not to the two-argument
     * form above, so each overload keeps the parent's own routing.
     */
    @Override
    public final int insert(Object entity) {
        return super.insert(entity);
    }

    /**
     * batchSize is a primitive int passed by value; any check on zero or negative sizes is left to
     * the parent, since nothing is validated before the call.
     */
    @Override
    public final int[] batchInsert(List<?> entities, List<String> includeFields, int batchSize) {
        // The int[] from the parent is returned as the same array object, not a copy, so a caller
        // that changes its entries changes the parent's result array.
        return super.batchInsert(entities, includeFields, batchSize);
    }

    /**
     * Shorter batchInsert forms forward to the parent overloads of the same arity instead of
     * filling in defaults here, so what a missing batch size or field list means comes from the
     * parent.
     */
    @Override
    public final int[] batchInsert(List<?> entities, List<String> includeFields) {
        return super.batchInsert(entities, includeFields);
    }

    @Override
    public final int[] batchInsert(List<?> entities) {
        return super.batchInsert(entities);
    }

    /**
     * The WhereSql is neither copied nor inspected before forwarding, so the condition object the
     * caller built is exactly what the parent receives.
     */
    @Override
    public final int update(Object entity, List<String> includeFields, WhereSql whereSql) {
        return super.update(entity, includeFields, whereSql);
    }

    /**
     * Without includeFields this overload goes to the parent's two-argument update, not to the
     * three-argument one with a filled-in list.
     */
    @Override
    public final int update(Object entity, WhereSql whereSql) {
        return super.update(entity, whereSql);
    }

    /**
     * logic is the wrapper type Boolean, so null is a legal argument here and reaches the parent
     * unchanged, alongside a Condition that is likewise forwarded as given.
     */
    @Override
    public final int updateByColumn(Object entity, List<String> includeFields, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.updateByColumn(entity, includeFields, fieldName, fieldValue, condition, logic);
    }

    /**
     * Same as the wider form minus logic; the parent overload of this arity decides what logic
     * value, if any, applies.
     */
    @Override
    public final int updateByColumn(Object entity, List<String> includeFields, String fieldName, Object fieldValue, Condition condition) {
        return super.updateByColumn(entity, includeFields, fieldName, fieldValue, condition);
    }

    /**
     * The String-named and SerializableGetter-named forms are separate overloads; the static type
     * of fieldName at the call site picks which one runs.
     */
    @Override
    public final int updateByColumn(Object entity, String fieldName, Object fieldValue, Condition condition) {
        return super.updateByColumn(entity, fieldName, fieldValue, condition);
    }

    /**
     * Generic form: T is inferred from the entity and the getter together, so the compiler rejects
     * a getter from a type unrelated to the entity before the parent is reached.
     */
    @Override
    public final <T> int updateByColumn(T entity, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.updateByColumn(entity, fieldName, fieldValue, condition);
    }

    /**
     * Update by identifier with an explicit field list; the entity object itself is what the
     * parent reads, no id is extracted here.
     */
    @Override
    public final int updateById(Object entity, List<String> includeFields) {
        return super.updateById(entity, includeFields);
    }

    /**
     * Single-argument updateById forwards to the parent's single-argument overload, keeping its
     * choice of fields.
     */
    @Override
    public final int updateById(Object entity) {
        return super.updateById(entity);
    }

    /**
     * Batch update by identifier with explicit list and batchSize; the returned array is the
     * parent's own instance.
     */
    @Override
    public final int[] batchUpdateById(List<?> entities, List<String> includeFields, int batchSize) {
        return super.batchUpdateById(entities, includeFields, batchSize);
    }

    /**
     * Drops batchSize and goes to the parent's two-argument batch update rather than supplying a
     * size here.
     */
    @Override
    public final int[] batchUpdateById(List<?> entities, List<String> includeFields) {
        return super.batchUpdateById(entities, includeFields);
    }

    /**
     * Narrowest batch update; the List<?> wildcard accepts a list of any entity type without
     * conversion.
     */
    @Override
    public final int[] batchUpdateById(List<?> entities) {
        return super.batchUpdateById(entities);
    }

    /**
     * uniqueFields is varargs and comes last; a call naming no unique fields yields an empty
     * String[] that is forwarded as is.
     */
    @Override
    public final int insertOrUpdate(Object entity, List<String> includeFields, Boolean logic, String... uniqueFields) {
        // uniqueFields is already a String[] at this point, so placing it in the parent's varargs
        // slot passes the same array instead of wrapping it in another one.
        return super.insertOrUpdate(entity, includeFields, logic, uniqueFields);
    }

    /**
     * Same upsert without logic; the parent overload with this parameter list fixes its value.
     */
    @Override
    public final int insertOrUpdate(Object entity, List<String> includeFields, String... uniqueFields) {
        return super.insertOrUpdate(entity, includeFields, uniqueFields);
    }

    /**
     * Narrowest upsert: only the entity and unique field names; includeFields and logic are left
     * for the parent to decide.
     */
    @Override
    public final int insertOrUpdate(Object entity, String... uniqueFields) {
        return super.insertOrUpdate(entity, uniqueFields);
    }

    /**
     * Widest batch upsert. The order entities, includeFields, logic, batchSize, uniqueFields
     * matches the parent exactly, which is what lets a plain super call resolve to the same
     * signature.
     */
    @Override
    public final int[] batchInsertOrUpdate(List<?> entities, List<String> includeFields, Boolean logic, int batchSize, String... uniqueFields) {
        return super.batchInsertOrUpdate(entities, includeFields, logic, batchSize, uniqueFields);
    }

    /**
     * Batch upsert without logic and batchSize; both are decided by the parent overload of this
     * shape.
     */
    @Override
    public final int[] batchInsertOrUpdate(List<?> entities, List<String> includeFields, String... uniqueFields) {
        return super.batchInsertOrUpdate(entities, includeFields, uniqueFields);
    }

    /**
     * Narrowest batch upsert; an empty uniqueFields array is forwarded unchanged.
     */
    @Override
    public final int[] batchInsertOrUpdate(List<?> entities, String... uniqueFields) {
        return super.batchInsertOrUpdate(entities, uniqueFields);
    }

    /**
     * Delete by WhereSql with a nullable Boolean logic; the entity class only identifies the
     * target type, no instance is needed.
     */
    @Override
    public final int delete(Class<?> entityClass, WhereSql whereSql, Boolean logic) {
        return super.delete(entityClass, whereSql, logic);
    }

    /**
     * Two-argument delete goes to the parent's two-argument overload, which decides the logic
     * setting.
     */
    @Override
    public final int delete(Class<?> entityClass, WhereSql whereSql) {
        return super.delete(entityClass, whereSql);
    }

    /**
     * Only deleteByColumn that takes a Tnp; being generic in T, its getter must match entityClass
     * at compile time.
     */
    @Override
    public final <T> int deleteByColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.deleteByColumn(tnp, entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * String field name form; unlike the getter forms, a misspelled name is not caught by the
     * compiler and only surfaces inside the parent.
     */
    @Override
    public final int deleteByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.deleteByColumn(entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * Getter form with logic; T ties entityClass and fieldName together.
     */
    @Override
    public final <T> int deleteByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.deleteByColumn(entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * String form without logic; the parent's four-argument overload decides logic.
     */
    @Override
    public final int deleteByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return super.deleteByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Getter form without logic, forwarded to the matching four-argument parent overload.
     */
    @Override
    public final <T> int deleteByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.deleteByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Deletes by a collection of ids for an entity class; the Collection<?> is forwarded without
     * copying, so it should not be changed by another thread during the call.
     */
    @Override
    public final int deleteByIds(Class<?> entityClass, Collection<?> ids, Boolean logic) {
        return super.deleteByIds(entityClass, ids, logic);
    }

    /**
     * Two-argument id form; logic is left to the parent.
     */
    @Override
    public final int deleteByIds(Class<?> entityClass, Collection<?> ids) {
        return super.deleteByIds(entityClass, ids);
    }

    /**
     * Entity-collection form: the entities themselves are handed over, and reading ids from them
     * happens in the parent.
     */
    @Override
    public final int deleteByIds(Collection<?> entities, Boolean logic) {
        return super.deleteByIds(entities, logic);
    }

    /**
     * Narrowest entity-collection delete, forwarded to its one-argument parent overload.
     */
    @Override
    public final int deleteByIds(Collection<?> entities) {
        return super.deleteByIds(entities);
    }

    /**
     * Single id with explicit class; id is typed Object, so any key type compiles here.
     */
    @Override
    public final int deleteById(Class<?> entityClass, Object id, Boolean logic) {
        return super.deleteById(entityClass, id, logic);
    }

    /**
     * Class and id without logic; the parent's two-argument overload supplies the rest.
     */
    @Override
    public final int deleteById(Class<?> entityClass, Object id) {
        return super.deleteById(entityClass, id);
    }

    /**
     * Entity instance with logic; the entity's class and id are worked out by the parent.
     */
    @Override
    public final int deleteById(Object entity, Boolean logic) {
        return super.deleteById(entity, logic);
    }

    /**
     * Narrowest single delete: only the entity, forwarded to the one-argument parent overload.
     */
    @Override
    public final int deleteById(Object entity) {
        return super.deleteById(entity);
    }

    /**
     * Batch delete of ids for a class, with logic and batchSize kept in the parent's order.
     */
    @Override
    public final int[] batchDeleteById(Class<?> entityClass, List<?> ids, Boolean logic, int batchSize) {
        return super.batchDeleteById(entityClass, ids, logic, batchSize);
    }

    /**
     * Class plus id list only; batch size and logic come from the parent overload of this arity.
     */
    @Override
    public final int[] batchDeleteById(Class<?> entityClass, List<?> ids) {
        return super.batchDeleteById(entityClass, ids);
    }

    /**
     * Batch delete over entity objects with logic and batchSize.
     */
    @Override
    public final int[] batchDeleteById(List<?> entities, Boolean logic, int batchSize) {
        return super.batchDeleteById(entities, logic, batchSize);
    }

    /**
     * Narrowest batch delete; the int[] returned is the parent's array, not a copy.
     */
    @Override
    public final int[] batchDeleteById(List<?> entities) {
        return super.batchDeleteById(entities);
    }

    /**
     * Widest raw-SQL runner: mapping, type, limiter, mapFilter, fetchSize, sql and params are
     * forwarded in that order and an OrmMapActionRunner is returned rather than anything being
     * consumed here.
     */
    @Override
    public final OrmMapActionRunner runner(OrmMapping mapping, Type type, Limiter limiter, OrmMapFilter mapFilter, int fetchSize, String sql, Object... params) {
        return super.runner(mapping, type, limiter, mapFilter, fetchSize, sql, params);
    }

    /**
     * query returns void, so unlike its paired runner overload it hands no object back to the
     * caller.
     */
    @Override
    public final void query(OrmMapFilter mapFilter, String sql, Object... params) {
        // params is an Object[] in static type, so it fills the parent's varargs slot directly; a
        // null array stays null instead of becoming a one-element array holding null.
        super.query(mapFilter, sql, params);
    }

    /**
     * Short raw-SQL runner with only the map filter, sql and params; omitted arguments are left to
     * the parent.
     */
    @Override
    public final OrmMapActionRunner runner(OrmMapFilter mapFilter, String sql, Object... params) {
        return super.runner(mapFilter, sql, params);
    }

    /**
     * Typed raw-SQL runner: adds OrmFilter<? super T> beside the map filter, and the wildcard lets
     * a filter written for a supertype of T be used.
     */
    @Override
    public final <T> ActionRunner<T> runner(OrmMapping mapping, Type type, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, int fetchSize, String sql, Object... params) {
        return super.runner(mapping, type, limiter, mapFilter, filter, fetchSize, sql, params);
    }

    /**
     * Typed query over raw SQL; T is fixed only through the filter, since Type carries no
     * compile-time generic.
     */
    @Override
    public final <T> void query(Type type, OrmFilter<? super T> filter, String sql, Object... params) {
        super.query(type, filter, sql, params);
    }

    /**
     * Typed runner counterpart of the query above, returning ActionRunner<T>.
     */
    @Override
    public final <T> ActionRunner<T> runner(Type type, OrmFilter<? super T> filter, String sql, Object... params) {
        return super.runner(type, filter, sql, params);
    }

    /**
     * Entity-based runner for a single Tnp with limiter, mapFilter, fetchSize, includeFields and
     * WhereSql, all forwarded in the parent's order.
     */
    @Override
    public final OrmMapActionRunner runner(Tnp tnp, Class<?> entityClass, Limiter limiter, OrmMapFilter mapFilter, int fetchSize, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnp, entityClass, limiter, mapFilter, fetchSize, includeFields, whereSql);
    }

    /**
     * Map-filter query by entity class with field list and where clause; no Tnp is passed, so the
     * parent overload chooses it.
     */
    @Override
    public final void query(Class<?> entityClass, OrmMapFilter mapFilter, List<String> includeFields, WhereSql whereSql) {
        super.query(entityClass, mapFilter, includeFields, whereSql);
    }

    /**
     * Runner counterpart of the previous query, same arguments.
     */
    @Override
    public final OrmMapActionRunner runner(Class<?> entityClass, OrmMapFilter mapFilter, List<String> includeFields, WhereSql whereSql) {
        return super.runner(entityClass, mapFilter, includeFields, whereSql);
    }

    /**
     * Map-filter query without includeFields.
     */
    @Override
    public final void query(Class<?> entityClass, OrmMapFilter mapFilter, WhereSql whereSql) {
        super.query(entityClass, mapFilter, whereSql);
    }

    /**
     * Runner counterpart without includeFields.
     */
    @Override
    public final OrmMapActionRunner runner(Class<?> entityClass, OrmMapFilter mapFilter, WhereSql whereSql) {
        return super.runner(entityClass, mapFilter, whereSql);
    }

    /**
     * Map-filter query with only the class; where clause and fields come from the parent overload.
     */
    @Override
    public final void query(Class<?> entityClass, OrmMapFilter mapFilter) {
        super.query(entityClass, mapFilter);
    }

    /**
     * Narrowest map-filter runner by entity class.
     */
    @Override
    public final OrmMapActionRunner runner(Class<?> entityClass, OrmMapFilter mapFilter) {
        return super.runner(entityClass, mapFilter);
    }

    /**
     * Typed entity runner with a single Tnp; both mapFilter and filter are forwarded, and T is
     * fixed by entityClass.
     */
    @Override
    public final <T> ActionRunner<T> runner(Tnp tnp, Class<T> entityClass, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, int fetchSize, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnp, entityClass, limiter, mapFilter, filter, fetchSize, includeFields, whereSql);
    }

    /**
     * Typed query with field list and where clause, forwarded unchanged.
     */
    @Override
    public final <T> void query(Class<T> entityClass, OrmFilter<? super T> filter, List<String> includeFields, WhereSql whereSql) {
        super.query(entityClass, filter, includeFields, whereSql);
    }

    /**
     * Typed runner counterpart with fields and where clause.
     */
    @Override
    public final <T> ActionRunner<T> runner(Class<T> entityClass, OrmFilter<? super T> filter, List<String> includeFields, WhereSql whereSql) {
        return super.runner(entityClass, filter, includeFields, whereSql);
    }

    /**
     * Typed query without includeFields.
     */
    @Override
    public final <T> void query(Class<T> entityClass, OrmFilter<? super T> filter, WhereSql whereSql) {
        super.query(entityClass, filter, whereSql);
    }

    /**
     * Typed runner without includeFields.
     */
    @Override
    public final <T> ActionRunner<T> runner(Class<T> entityClass, OrmFilter<? super T> filter, WhereSql whereSql) {
        return super.runner(entityClass, filter, whereSql);
    }

    /**
     * Narrowest typed query: class and filter only.
     */
    @Override
    public final <T> void query(Class<T> entityClass, OrmFilter<? super T> filter) {
        super.query(entityClass, filter);
    }

    /**
     * Narrowest typed runner: class and filter only.
     */
    @Override
    public final <T> ActionRunner<T> runner(Class<T> entityClass, OrmFilter<? super T> filter) {
        return super.runner(entityClass, filter);
    }

    /**
     * Set<Tnp> forms take an Executor in addition; it is forwarded untouched, and no thread is
     * started or task submitted in this method itself.
     */
    @Override
    public final OrmMapActionRunner runner(Set<Tnp> tnpSet, Class<?> entityClass, Limiter limiter, OrmMapFilter mapFilter, int fetchSize, Executor executor, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, limiter, mapFilter, fetchSize, executor, includeFields, whereSql);
    }

    /**
     * Map-filter query over a Tnp set with fields and where clause; the set is passed by
     * reference, not copied.
     */
    @Override
    public final void query(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter, List<String> includeFields, WhereSql whereSql) {
        super.query(tnpSet, entityClass, mapFilter, includeFields, whereSql);
    }

    /**
     * Runner counterpart over the Tnp set.
     */
    @Override
    public final OrmMapActionRunner runner(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, mapFilter, includeFields, whereSql);
    }

    /**
     * Tnp-set map-filter query without includeFields.
     */
    @Override
    public final void query(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter, WhereSql whereSql) {
        super.query(tnpSet, entityClass, mapFilter, whereSql);
    }

    /**
     * Runner counterpart without includeFields.
     */
    @Override
    public final OrmMapActionRunner runner(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, mapFilter, whereSql);
    }

    /**
     * Narrowest Tnp-set map-filter query.
     */
    @Override
    public final void query(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter) {
        super.query(tnpSet, entityClass, mapFilter);
    }

    /**
     * Narrowest Tnp-set map-filter runner.
     */
    @Override
    public final OrmMapActionRunner runner(Set<Tnp> tnpSet, Class<?> entityClass, OrmMapFilter mapFilter) {
        return super.runner(tnpSet, entityClass, mapFilter);
    }

    /**
     * Widest typed form over a Tnp set: limiter, both filters, fetchSize, executor, fields and
     * where clause keep the parent's order.
     */
    @Override
    public final <T> ActionRunner<T> runner(Set<Tnp> tnpSet, Class<T> entityClass, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, int fetchSize, Executor executor, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, limiter, mapFilter, filter, fetchSize, executor, includeFields, whereSql);
    }

    /**
     * Typed Tnp-set query with fields and where clause.
     */
    @Override
    public final <T> void query(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter, List<String> includeFields, WhereSql whereSql) {
        super.query(tnpSet, entityClass, filter, includeFields, whereSql);
    }

    /**
     * Typed Tnp-set runner with fields and where clause.
     */
    @Override
    public final <T> ActionRunner<T> runner(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter, List<String> includeFields, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, filter, includeFields, whereSql);
    }

    /**
     * Typed Tnp-set query without includeFields.
     */
    @Override
    public final <T> void query(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter, WhereSql whereSql) {
        super.query(tnpSet, entityClass, filter, whereSql);
    }

    /**
     * Typed Tnp-set runner without includeFields.
     */
    @Override
    public final <T> ActionRunner<T> runner(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter, WhereSql whereSql) {
        return super.runner(tnpSet, entityClass, filter, whereSql);
    }

    /**
     * Narrowest typed Tnp-set query.
     */
    @Override
    public final <T> void query(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter) {
        super.query(tnpSet, entityClass, filter);
    }

    /**
     * Narrowest typed Tnp-set runner.
     */
    @Override
    public final <T> ActionRunner<T> runner(Set<Tnp> tnpSet, Class<T> entityClass, OrmFilter<? super T> filter) {
        return super.runner(tnpSet, entityClass, filter);
    }

    /**
     * Paging over an existing runner with a Comparator; it and the next overload differ only in
     * the fourth parameter type, so that argument's static type picks which runs.
     */
    @Override
    public final <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, Comparator<? super T> comparator) {
        return super.page(pageInfo, runner, filter, comparator);
    }

    /**
     * Same paging with a BiPredicate equality test in place of the Comparator.
     */
    @Override
    public final <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, BiPredicate<? super T, ? super T> equals) {
        return super.page(pageInfo, runner, filter, equals);
    }

    /**
     * Paging with only a filter; the passed PageInfo object and runner are forwarded as is.
     */
    @Override
    public final <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter) {
        return super.page(pageInfo, runner, filter);
    }

    /**
     * n is forwarded unchecked, so zero or negative values are handled, or rejected, by the
     * parent.
     */
    @Override
    public final <T> List<T> selectTopN(ActionRunner<T> runner, int n) {
        return super.selectTopN(runner, n);
    }

    /**
     * Grouped top-N: the group function returns an ILTag per element, and the result is keyed by
     * K.
     */
    @Override
    public final <T, K> Map<K, List<T>> selectTopN(ActionRunner<T> runner, Function<? super T, ILTag<? extends K>> group) {
        return super.selectTopN(runner, group);
    }

    /**
     * Keeps one element per key produced by the group function; the Map returned is the parent's
     * instance.
     */
    @Override
    public final <T, K> Map<K, T> selectTopOne(ActionRunner<T> runner, Function<? super T, ? extends K> group) {
        return super.selectTopOne(runner, group);
    }

    /**
     * Count by WhereSql, returning an int, so the parent's count is limited to int range.
     */
    @Override
    public final int count(Class<?> entityClass, WhereSql whereSql) {
        return super.count(entityClass, whereSql);
    }

    /**
     * Column count with a Tnp and getter; T links entityClass and fieldName.
     */
    @Override
    public final <T> int countByColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.countByColumn(tnp, entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * String-named column count with logic.
     */
    @Override
    public final int countByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.countByColumn(entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * Getter-named column count with logic.
     */
    @Override
    public final <T> int countByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.countByColumn(entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * String-named column count without logic.
     */
    @Override
    public final int countByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return super.countByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Getter-named column count without logic.
     */
    @Override
    public final <T> int countByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.countByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * The result is a boxed Double returned without unboxing, so a null from the parent reaches
     * the caller instead of failing here.
     */
    @Override
    public final <T> Double maxColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.maxColumn(tnp, entityClass, fieldName, whereSql);
    }

    /**
     * Max without a where clause, on a given Tnp.
     */
    @Override
    public final <T> Double maxColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.maxColumn(tnp, entityClass, fieldName);
    }

    /**
     * Max with a where clause and no Tnp; the parent chooses the target.
     */
    @Override
    public final <T> Double maxColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.maxColumn(entityClass, fieldName, whereSql);
    }

    /**
     * Narrowest max form: class and getter only.
     */
    @Override
    public final <T> Double maxColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.maxColumn(entityClass, fieldName);
    }

    /**
     * Min with Tnp and where clause; also a boxed Double passed through as is.
     */
    @Override
    public final <T> Double minColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.minColumn(tnp, entityClass, fieldName, whereSql);
    }

    /**
     * Min on a Tnp without a where clause.
     */
    @Override
    public final <T> Double minColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.minColumn(tnp, entityClass, fieldName);
    }

    /**
     * Min with where clause, no Tnp.
     */
    @Override
    public final <T> Double minColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.minColumn(entityClass, fieldName, whereSql);
    }

    /**
     * Narrowest min form.
     */
    @Override
    public final <T> Double minColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.minColumn(entityClass, fieldName);
    }

    /**
     * Average with Tnp and where clause, returned as the parent's Double.
     */
    @Override
    public final <T> Double avgColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.avgColumn(tnp, entityClass, fieldName, whereSql);
    }

    /**
     * Average on a Tnp without a where clause.
     */
    @Override
    public final <T> Double avgColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.avgColumn(tnp, entityClass, fieldName);
    }

    /**
     * Average with where clause, no Tnp.
     */
    @Override
    public final <T> Double avgColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.avgColumn(entityClass, fieldName, whereSql);
    }

    /**
     * Narrowest average form.
     */
    @Override
    public final <T> Double avgColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.avgColumn(entityClass, fieldName);
    }

    /**
     * randColumn with Tnp and where clause, returned as the parent's Double.
     */
    @Override
    public final <T> Double randColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.randColumn(tnp, entityClass, fieldName, whereSql);
    }

    /**
     * randColumn on a Tnp without a where clause.
     */
    @Override
    public final <T> Double randColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.randColumn(tnp, entityClass, fieldName);
    }

    /**
     * randColumn with where clause, no Tnp.
     */
    @Override
    public final <T> Double randColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return super.randColumn(entityClass, fieldName, whereSql);
    }

    /**
     * Narrowest randColumn form.
     */
    @Override
    public final <T> Double randColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return super.randColumn(entityClass, fieldName);
    }

    /**
     * List select with field list and where clause; the List is the parent's, returned uncopied.
     */
    @Override
    public final <T> List<T> selectList(Class<T> entityClass, List<String> includeFields, WhereSql whereSql) {
        return super.selectList(entityClass, includeFields, whereSql);
    }

    /**
     * List select without a field list.
     */
    @Override
    public final <T> List<T> selectList(Class<T> entityClass, WhereSql whereSql) {
        return super.selectList(entityClass, whereSql);
    }

    /**
     * Column-based list select with fields, Condition and nullable logic.
     */
    @Override
    public final <T> List<T> selectListByColumn(Class<T> entityClass, List<String> includeFields, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.selectListByColumn(entityClass, includeFields, fieldName, fieldValue, condition, logic);
    }

    /**
     * Column-based list select without logic.
     */
    @Override
    public final <T> List<T> selectListByColumn(Class<T> entityClass, List<String> includeFields, String fieldName, Object fieldValue, Condition condition) {
        return super.selectListByColumn(entityClass, includeFields, fieldName, fieldValue, condition);
    }

    /**
     * String-named column select with no field list.
     */
    @Override
    public final <T> List<T> selectListByColumn(Class<T> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return super.selectListByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Getter-named column select, checked against entityClass by the compiler.
     */
    @Override
    public final <T> List<T> selectListByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.selectListByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Select by id collection for a class, with fields and logic.
     */
    @Override
    public final <T> List<T> selectByIds(Class<T> entityClass, List<String> includeFields, Collection<?> ids, Boolean logic) {
        return super.selectByIds(entityClass, includeFields, ids, logic);
    }

    /**
     * Id-collection select without logic.
     */
    @Override
    public final <T> List<T> selectByIds(Class<T> entityClass, List<String> includeFields, Collection<?> ids) {
        return super.selectByIds(entityClass, includeFields, ids);
    }

    /**
     * Narrowest id-collection select.
     */
    @Override
    public final <T> List<T> selectByIds(Class<T> entityClass, Collection<?> ids) {
        return super.selectByIds(entityClass, ids);
    }

    /**
     * Entity-collection form: Collection<T> makes the returned list's element type follow the
     * entities passed in.
     */
    @Override
    public final <T> List<T> selectByIds(Collection<T> entities, List<String> includeFields, Boolean logic) {
        return super.selectByIds(entities, includeFields, logic);
    }

    /**
     * Entity-collection select without logic.
     */
    @Override
    public final <T> List<T> selectByIds(Collection<T> entities, List<String> includeFields) {
        return super.selectByIds(entities, includeFields);
    }

    /**
     * Narrowest entity-collection select.
     */
    @Override
    public final <T> List<T> selectByIds(Collection<T> entities) {
        return super.selectByIds(entities);
    }

    /**
     * Entity paging with fields and where clause; the PageInfo passed in and the one returned are
     * both typed by T.
     */
    @Override
    public final <T> PageInfo<T> page(PageInfo<T> pageInfo, Class<T> entityClass, List<String> includeFields, WhereSql whereSql) {
        return super.page(pageInfo, entityClass, includeFields, whereSql);
    }

    /**
     * Entity paging without a field list.
     */
    @Override
    public final <T> PageInfo<T> page(PageInfo<T> pageInfo, Class<T> entityClass, WhereSql whereSql) {
        return super.page(pageInfo, entityClass, whereSql);
    }

    /**
     * Column-based paging with fields, Condition and logic.
     */
    @Override
    public final <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, List<String> includeFields, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.pageByColumn(pageInfo, entityClass, includeFields, fieldName, fieldValue, condition, logic);
    }

    /**
     * Column-based paging without logic.
     */
    @Override
    public final <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, List<String> includeFields, String fieldName, Object fieldValue, Condition condition) {
        return super.pageByColumn(pageInfo, entityClass, includeFields, fieldName, fieldValue, condition);
    }

    /**
     * String-named column paging without a field list.
     */
    @Override
    public final <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return super.pageByColumn(pageInfo, entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Getter-named column paging.
     */
    @Override
    public final <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.pageByColumn(pageInfo, entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Single-row raw-SQL select; T is inferred from the assignment target, not from Type, so a
     * mismatch surfaces only at run time.
     */
    @Override
    public final <T> T selectOne(Type type, String sql, Object... params) {
        return super.selectOne(type, sql, params);
    }

    /**
     * checkOne is a primitive boolean, so unlike the Boolean logic parameters elsewhere it cannot
     * be null.
     */
    @Override
    public final <T> T selectOne(Class<T> entityClass, boolean checkOne, List<String> includeFields, WhereSql whereSql) {
        return super.selectOne(entityClass, checkOne, includeFields, whereSql);
    }

    /**
     * selectOne without checkOne; the parent overload of this arity fixes that flag.
     */
    @Override
    public final <T> T selectOne(Class<T> entityClass, List<String> includeFields, WhereSql whereSql) {
        return super.selectOne(entityClass, includeFields, whereSql);
    }

    /**
     * Narrowest entity selectOne: class and where clause.
     */
    @Override
    public final <T> T selectOne(Class<T> entityClass, WhereSql whereSql) {
        return super.selectOne(entityClass, whereSql);
    }

    /**
     * Widest column-based single select, with checkOne and logic.
     */
    @Override
    public final <T> T selectOneByColumn(Class<T> entityClass, boolean checkOne, List<String> includeFields, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return super.selectOneByColumn(entityClass, checkOne, includeFields, fieldName, fieldValue, condition, logic);
    }

    /**
     * Column single select without checkOne and logic.
     */
    @Override
    public final <T> T selectOneByColumn(Class<T> entityClass, List<String> includeFields, String fieldName, Object fieldValue, Condition condition) {
        return super.selectOneByColumn(entityClass, includeFields, fieldName, fieldValue, condition);
    }

    /**
     * String-named column single select without fields.
     */
    @Override
    public final <T> T selectOneByColumn(Class<T> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return super.selectOneByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Getter-named column single select.
     */
    @Override
    public final <T> T selectOneByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return super.selectOneByColumn(entityClass, fieldName, fieldValue, condition);
    }

    /**
     * Select by id with fields and logic; id is typed Object.
     */
    @Override
    public final <T> T selectById(Class<T> entityClass, List<String> includeFields, Object id, Boolean logic) {
        return super.selectById(entityClass, includeFields, id, logic);
    }

    /**
     * Select by id without logic.
     */
    @Override
    public final <T> T selectById(Class<T> entityClass, List<String> includeFields, Object id) {
        return super.selectById(entityClass, includeFields, id);
    }

    /**
     * Narrowest select by class and id.
     */
    @Override
    public final <T> T selectById(Class<T> entityClass, Object id) {
        return super.selectById(entityClass, id);
    }

    /**
     * Entity form: the static type of the entity fixes T, so the result has the same static type
     * as the argument.
     */
    @Override
    public final <T> T selectById(T entity, List<String> includeFields, Boolean logic) {
        return super.selectById(entity, includeFields, logic);
    }

    /**
     * Entity form without logic.
     */
    @Override
    public final <T> T selectById(T entity, List<String> includeFields) {
        return super.selectById(entity, includeFields);
    }

    /**
     * Narrowest entity selectById.
     */
    @Override
    public final <T> T selectById(T entity) {
        return super.selectById(entity);
    }

    /**
     * treeChecker is forwarded, not invoked here, so when or whether it runs is up to the parent;
     * name is forwarded as given.
     */
    @Override
    public final <T extends TreeEntity<T>> int insertTree(T tree, Consumer<? super T> treeChecker, String name) {
        return super.insertTree(tree, treeChecker, name);
    }

    /**
     * The checker here takes the whole List<T> at once rather than one tree at a time.
     */
    @Override
    public final <T extends TreeEntity<T>> int[] batchInsertTree(List<T> trees, Consumer<List<T>> treesChecker, String name) {
        return super.batchInsertTree(trees, treesChecker, name);
    }

    /**
     * Tree update with a per-tree checker and name, forwarded unchanged.
     */
    @Override
    public final <T extends TreeEntity<T>> int updateTree(T tree, Consumer<? super T> treeChecker, String name) {
        return super.updateTree(tree, treeChecker, name);
    }

    /**
     * Tree upsert keyed by a list of getters; the list is passed by reference.
     */
    @Override
    public final <T extends TreeEntity<T>> int insertOrUpdateTree(T tree, List<SerializableGetter<T>> whereConditionFields) {
        return super.insertOrUpdateTree(tree, whereConditionFields);
    }

    /**
     * parents is given a class and a composite tag String; the returned list is the parent's.
     */
    @Override
    public final <T extends TreeEntity<T>> List<T> parents(Class<T> entityClass, String selfCompositeTag) {
        return super.parents(entityClass, selfCompositeTag);
    }

    /**
     * children takes a parent composite tag.
     */
    @Override
    public final <T extends TreeEntity<T>> List<T> children(Class<T> entityClass, String parentCompositeTag) {
        return super.children(entityClass, parentCompositeTag);
    }

    /**
     * nextChildren also takes a parent composite tag, and is a separate parent method from
     * children.
     */
    @Override
    public final <T extends TreeEntity<T>> List<T> nextChildren(Class<T> entityClass, String parentCompositeTag) {
        return super.nextChildren(entityClass, parentCompositeTag);
    }

    /**
     * completion takes a collection of previous composite tags, forwarded without copying.
     */
    @Override
    public final <T extends TreeEntity<T>> List<T> completion(Class<T> entityClass, Collection<String> previousCompositeTags) {
        return super.completion(entityClass, previousCompositeTags);
    }
}
