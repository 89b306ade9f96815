/*
 * Declares the package-private streaming query contract in three groups: raw SQL run with an
 * OrmMapping and a Type, a single Tnp with an entity class and a WhereSql, and a Set<Tnp> that
 * also takes an Executor. Each group has two abstract query methods. One hands rows to an
 * OrmMapConsumer; the other is generic and adds an OrmFilter and an OrmConsumer for T. Every
 * default method forwards to one of those six, passing null for each omitted object argument and 0
 * for fetchSize. The runner methods start no query themselves; they return a lambda that runs the
 * query each time it is given a consumer.
 */
package shz.core.orm.service;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import shz.core.function.ActionRunner;
import shz.core.orm.Tnp;
import shz.core.orm.param.OrmConsumer;
import shz.core.orm.param.OrmFilter;
import shz.core.orm.param.OrmMapActionRunner;
import shz.core.orm.param.OrmMapConsumer;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.param.OrmMapping;
import shz.core.orm.sql.WhereSql;
import shz.core.structure.limiter.Limiter;

/**
 * orm查询服务
 */
interface OrmQueryService {
    ///////////////////////////
    /// byType
    ///////////////////////////

    void query(OrmMapping ormMapping
            , Type type
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmMapConsumer consumer
            , int fetchSize
            , String sql, Object... params);

    /**
     * No query runs here. The returned lambda captures every argument, including the params array,
     * and calls the full map-based query on each invocation, so one runner can be run again with a
     * different consumer.
     */
    default OrmMapActionRunner runner(OrmMapping ormMapping
            , Type type
            , Limiter limiter
            , OrmMapFilter mapFilter
            , int fetchSize
            , String sql, Object... params) {
        // The method reference consumer::accept lets the consumer the runner receives be passed
        // where an OrmMapConsumer is expected, provided its accept method fits that shape.
        return consumer -> query(ormMapping, type, limiter, mapFilter, consumer::accept, fetchSize, sql, params);
    }

    /**
     * Raw-SQL shortcut with only a map filter: mapping, type, limiter and consumer are null and
     * fetchSize is 0, so mapFilter is the only callback handed to the query.
     */
    default void query(OrmMapFilter mapFilter
            , String sql, Object... params) {
        query(null, null, null, mapFilter, null, 0, sql, params);
    }

    default OrmMapActionRunner runner(OrmMapFilter mapFilter
            , String sql, Object... params) {
        // Same defaults as the shortcut above. Only the consumer is filled in, and only when the
        // runner is invoked.
        return consumer -> query(null, null, null, mapFilter, consumer::accept, 0, sql, params);
    }

    <T> void query(OrmMapping ormMapping
            , Type type
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , OrmConsumer<? super T> consumer
            , int fetchSize
            , String sql, Object... params);

    /**
     * Generic counterpart of the map runner. The filter is fixed now and the consumer is supplied
     * later; T is inferred from the target ActionRunner type or from the filter.
     */
    default <T> ActionRunner<T> runner(OrmMapping ormMapping
            , Type type
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , int fetchSize
            , String sql, Object... params) {
        return consumer -> query(ormMapping, type, limiter, mapFilter, filter, consumer::accept, fetchSize, sql, params);
    }

    /**
     * Typed shortcut that passes only the type and the filter; mapping, limiter, map filter and
     * consumer are null. T is inferred from the filter's type argument, not from type.
     */
    default <T> void query(Type type
            , OrmFilter<? super T> filter
            , String sql, Object... params) {
        query(null, type, null, null, filter, null, 0, sql, params);
    }

    default <T> ActionRunner<T> runner(Type type
            , OrmFilter<? super T> filter
            , String sql, Object... params) {
        // Deferred form of the typed shortcut, with the same null and 0 defaults.
        return consumer -> query(null, type, null, null, filter, consumer::accept, 0, sql, params);
    }

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    void query(Tnp tnp
            , Class<?> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmMapConsumer consumer
            , int fetchSize
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Single-Tnp deferred map query. fieldNames and whereSql are captured by reference, so changes
     * made to that list or WhereSql object before the runner is invoked are seen by the query.
     */
    default OrmMapActionRunner runner(Tnp tnp
            , Class<?> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , int fetchSize
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnp, entityClass, limiter, mapFilter, consumer::accept, fetchSize, fieldNames, whereSql);
    }

    /**
     * Passes a null Tnp and a null limiter with fetchSize 0; fieldNames and whereSql go through
     * unchanged.
     */
    default void query(Class<?> entityClass
            , OrmMapFilter mapFilter
            , List<String> fieldNames
            , WhereSql whereSql) {
        query(null, entityClass, null, mapFilter, null, 0, fieldNames, whereSql);
    }

    default OrmMapActionRunner runner(Class<?> entityClass
            , OrmMapFilter mapFilter
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(null, entityClass, null, mapFilter, consumer::accept, 0, fieldNames, whereSql);
    }

    /**
     * Drops fieldNames by passing null in its place, leaving the column choice to the implementing
     * class.
     */
    default void query(Class<?> entityClass
            , OrmMapFilter mapFilter
            , WhereSql whereSql) {
        query(null, entityClass, null, mapFilter, null, 0, null, whereSql);
    }

    default OrmMapActionRunner runner(Class<?> entityClass
            , OrmMapFilter mapFilter
            , WhereSql whereSql) {
        return consumer -> query(null, entityClass, null, mapFilter, consumer::accept, 0, null, whereSql);
    }

    default void query(Class<?> entityClass
            , OrmMapFilter mapFilter) {
        // The cast to WhereSql is required. With a bare null last, the raw-SQL overload, whose
        // trailing String and Object... parameters also accept nulls, would be equally applicable,
        // and the call would fail to compile as ambiguous.
        query(null, entityClass, null, mapFilter, null, 0, null, (WhereSql) null);
    }

    default OrmMapActionRunner runner(Class<?> entityClass
            , OrmMapFilter mapFilter) {
        // Uses the same cast as the previous method, for the same overload reason.
        return consumer -> query(null, entityClass, null, mapFilter, consumer::accept, 0, null, (WhereSql) null);
    }

    <T> void query(Tnp tnp
            , Class<T> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , OrmConsumer<? super T> consumer
            , int fetchSize
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Typed single-Tnp runner. entityClass fixes T, so the filter and the consumer supplied later
     * must accept T or a supertype of it.
     */
    default <T> ActionRunner<T> runner(Tnp tnp
            , Class<T> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , int fetchSize
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnp, entityClass, limiter, mapFilter, filter, consumer::accept, fetchSize, fieldNames, whereSql);
    }

    default <T> void query(Class<T> entityClass
            , OrmFilter<? super T> filter
            , List<String> fieldNames
            , WhereSql whereSql) {
        // Typed shortcut with null Tnp, limiter and map filter, so the OrmFilter is the only
        // callback passed.
        query(null, entityClass, null, null, filter, null, 0, fieldNames, whereSql);
    }

    default <T> ActionRunner<T> runner(Class<T> entityClass
            , OrmFilter<? super T> filter
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(null, entityClass, null, null, filter, consumer::accept, 0, fieldNames, whereSql);
    }

    default <T> void query(Class<T> entityClass
            , OrmFilter<? super T> filter
            , WhereSql whereSql) {
        query(null, entityClass, null, null, filter, null, 0, null, whereSql);
    }

    default <T> ActionRunner<T> runner(Class<T> entityClass
            , OrmFilter<? super T> filter
            , WhereSql whereSql) {
        return consumer -> query(null, entityClass, null, null, filter, consumer::accept, 0, null, whereSql);
    }

    default <T> void query(Class<T> entityClass
            , OrmFilter<? super T> filter) {
        // (WhereSql) null again selects the Tnp overload over the raw-SQL one with its trailing
        // Object... parameter.
        query(null, entityClass, null, null, filter, null, 0, null, (WhereSql) null);
    }

    default <T> ActionRunner<T> runner(Class<T> entityClass
            , OrmFilter<? super T> filter) {
        // Runner form of the shortest typed single-Tnp query; it carries the same cast.
        return consumer -> query(null, entityClass, null, null, filter, consumer::accept, 0, null, (WhereSql) null);
    }

    ///////////////////////////
    /// byTnpSet
    ///////////////////////////

    void query(Set<Tnp> tnpSet
            , Class<?> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmMapConsumer consumer
            , int fetchSize
            , Executor executor
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Multi-Tnp runner. The executor is captured with the rest of the arguments and forwarded on
     * each invocation, together with the consumer.
     */
    default OrmMapActionRunner runner(Set<Tnp> tnpSet
            , Class<?> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , int fetchSize
            , Executor executor
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, limiter, mapFilter, consumer::accept, fetchSize, executor, fieldNames, whereSql);
    }

    /**
     * Set shortcut: limiter, consumer and executor are null and fetchSize is 0.
     */
    default void query(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter
            , List<String> fieldNames
            , WhereSql whereSql) {
        query(tnpSet, entityClass, null, mapFilter, null, 0, null, fieldNames, whereSql);
    }

    default OrmMapActionRunner runner(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, null, mapFilter, consumer::accept, 0, null, fieldNames, whereSql);
    }

    default void query(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter
            , WhereSql whereSql) {
        query(tnpSet, entityClass, null, mapFilter, null, 0, null, null, whereSql);
    }

    default OrmMapActionRunner runner(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, null, mapFilter, consumer::accept, 0, null, null, whereSql);
    }

    default void query(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter) {
        // The three trailing nulls fill executor, fieldNames and whereSql, in that order.
        query(tnpSet, entityClass, null, mapFilter, null, 0, null, null, null);
    }

    default OrmMapActionRunner runner(Set<Tnp> tnpSet
            , Class<?> entityClass
            , OrmMapFilter mapFilter) {
        return consumer -> query(tnpSet, entityClass, null, mapFilter, consumer::accept, 0, null, null, null);
    }

    <T> void query(Set<Tnp> tnpSet
            , Class<T> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , OrmConsumer<? super T> consumer
            , int fetchSize
            , Executor executor
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Typed multi-Tnp runner with the same deferral as the others; the executor is passed through
     * on every run.
     */
    default <T> ActionRunner<T> runner(Set<Tnp> tnpSet
            , Class<T> entityClass
            , Limiter limiter
            , OrmMapFilter mapFilter
            , OrmFilter<? super T> filter
            , int fetchSize
            , Executor executor
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, limiter, mapFilter, filter, consumer::accept, fetchSize, executor, fieldNames, whereSql);
    }

    default <T> void query(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter
            , List<String> fieldNames
            , WhereSql whereSql) {
        // Positional defaults are null limiter, null map filter, null consumer, 0 fetchSize and
        // null executor, followed by the given fieldNames and whereSql.
        query(tnpSet, entityClass, null, null, filter, null, 0, null, fieldNames, whereSql);
    }

    default <T> ActionRunner<T> runner(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter
            , List<String> fieldNames
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, null, null, filter, consumer::accept, 0, null, fieldNames, whereSql);
    }

    default <T> void query(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter
            , WhereSql whereSql) {
        query(tnpSet, entityClass, null, null, filter, null, 0, null, null, whereSql);
    }

    default <T> ActionRunner<T> runner(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter
            , WhereSql whereSql) {
        return consumer -> query(tnpSet, entityClass, null, null, filter, consumer::accept, 0, null, null, whereSql);
    }

    default <T> void query(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter) {
        // Shortest typed set form: only the Tnp set, the entity class and the filter are given;
        // everything else is null and fetchSize is 0.
        query(tnpSet, entityClass, null, null, filter, null, 0, null, null, null);
    }

    default <T> ActionRunner<T> runner(Set<Tnp> tnpSet
            , Class<T> entityClass
            , OrmFilter<? super T> filter) {
        // The consumer supplied at run time is the only argument this runner adds.
        return consumer -> query(tnpSet, entityClass, null, null, filter, consumer::accept, 0, null, null, null);
    }
}
