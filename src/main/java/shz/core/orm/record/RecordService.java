/*
 * Sends record-entity inserts and reads to whichever OrmService and Tnp each entity names through
 * forInsert, forSelect or forSelectByKey. Batch inserts are grouped first by service and then by
 * Tnp, and each group becomes a task for Runner when there is more than one. Queries spread out
 * the same way, one task per service in a service-to-Tnp-set map. The helper methods from
 * selectOne to the end do no SQL themselves: each one consumes an ActionRunner that a runner
 * method built, so every call of that runner repeats the query.
 */
package shz.core.orm.record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.orm.ClassInfo;
import shz.core.orm.OrmService;
import shz.core.orm.Tnp;
import shz.core.orm.entity.RecordEntity;
import shz.core.orm.enums.Condition;
import shz.core.orm.param.OrmConsumer;
import shz.core.orm.param.OrmFilter;
import shz.core.orm.param.OrmMapActionRunner;
import shz.core.orm.param.OrmMapConsumer;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.sql.WhereSql;
import shz.core.reference.LReference;
import shz.core.structure.limiter.Limiter;
import shz.core.tag.ixx.ILTag;
import shz.core.type.TypeHelp;

public class RecordService<T extends RecordEntity> {
    /**
     * This is resolved once per instance from the concrete type argument a subclass gives for T.
     * It drives class-info lookup, row mapping and the blank instance built in the short runner
     * methods.
     */
    private final Class<T> cls = TypeHelp.getParameterizedType(getClass(), RecordService.class, "T", false);

    /**
     * The id is assigned before forInsert, so the entity picks its service and table while already
     * holding its final id.
     */
    public final int insert(T entity, List<String> fieldNames) {
        setId(entity);
        RecordInfo info = entity.forInsert();
        return info.service.insert(info.tnp, entity, fieldNames);
    }

    /**
     * An id that is already present is kept. Otherwise the class info of the default OrmService,
     * not the entity's target service, must have a non-null auto flag or requireNon fails, and its
     * idProducer supplies the next id.
     */
    private void setId(T entity) {
        if (entity.getId() != null) {
            return;
        }
        ClassInfo classInfo = OrmService.get().nonNullClassInfo(cls);
        NullHelp.requireNon(classInfo.auto, "不支持自动递增ID");
        entity.setId(classInfo.idProducer.next());
    }

    public final int insert(T entity) {
        return insert(entity, null);
    }

    /**
     * Entities are bucketed into service, then Tnp, then list. LinkedList keeps the input order
     * inside each bucket. For example, entities routed to (A,t1), (A,t2) and (B,t1) give two
     * service tasks, and A's task splits again into two Tnp tasks.
     */
    public final void batchInsert(List<T> entities, List<String> fieldNames) {
        if (NullHelp.isEmpty(entities)) {
            return;
        }
        Map<OrmService, Map<Tnp, List<T>>> map = new HashMap<>();
        for (T entity : entities) {
            setId(entity);
            RecordInfo info = entity.forInsert();
            map.computeIfAbsent(info.service, k -> new HashMap<>()).computeIfAbsent(info.tnp, k -> new LinkedList<>()).add(entity);
        }
        batchInsert0(map, (service, tnp, values) -> service.batchInsert(tnp, values, fieldNames, 0));
    }

    @FunctionalInterface
    interface BatchInsertConsumer {
        void execute(OrmService service, Tnp tnp, List<?> values);
    }

    /**
     * A single service runs on the calling thread with no Runner. Several services each become one
     * Runnable run through Runner with insertExecutor.
     */
    private void batchInsert0(Map<OrmService, Map<Tnp, List<T>>> map, BatchInsertConsumer consumer) {
        if (map.size() == 1) {
            OrmService service = map.keySet().iterator().next();
            batchInsert0(service, map.get(service), consumer);
        } else {
            List<Runnable> sources = new ArrayList<>(map.size());
            map.forEach((service, childMap) -> sources.add(() -> batchInsert0(service, childMap, consumer)));
            Runner.run(sources, insertExecutor());
        }
    }

    /**
     * This is the same split at the Tnp level. One Tnp calls the consumer directly, and several
     * Tnps become Runnables on the same insertExecutor, nested inside the service-level tasks.
     */
    private void batchInsert0(OrmService service, Map<Tnp, List<T>> childMap, BatchInsertConsumer consumer) {
        if (childMap.size() == 1) {
            Tnp tnp = childMap.keySet().iterator().next();
            consumer.execute(service, tnp, childMap.get(tnp));
        } else {
            List<Runnable> sources = new ArrayList<>(childMap.size());
            childMap.forEach((tnp, values) -> sources.add(() -> consumer.execute(service, tnp, values)));
            Runner.run(sources, insertExecutor());
        }
    }

    /**
     * Subclasses override this to choose the executor for batch-insert groups. The default null is
     * passed to Runner.run unchanged.
     */
    protected Executor insertExecutor() {
        return null;
    }

    public final void batchInsert(List<T> entities) {
        batchInsert(entities, null);
    }

    /**
     * Groups the targets from forSelect by service. The Tnp sets drop duplicates. A null or empty
     * list gives an empty map, and the query methods then return without running anything.
     */
    public final Map<OrmService, Set<Tnp>> selectMap(T entity) {
        List<RecordInfo> infoList = entity.forSelect();
        if (NullHelp.isEmpty(infoList)) {
            return Collections.emptyMap();
        }
        return infoList.stream().collect(Collectors.groupingBy(RecordInfo::getService, Collectors.mapping(RecordInfo::getTnp, Collectors.toSet())));
    }

    /**
     * When forSelectByKey gives no target, the result is an empty list and no SQL is built.
     * Otherwise each name from keyFieldNames is matched with EQ against the entity's values.
     */
    public final List<T> selectByKey(T entity, List<String> fieldNames, Boolean logic) {
        RecordInfo recordInfo = entity.forSelectByKey();
        if (recordInfo == null) {
            return Collections.emptyList();
        }
        ClassInfo classInfo = recordInfo.service.nonNullClassInfo(cls);
        WhereSql whereSql = recordInfo.service.whereSql(classInfo, entity, Condition.EQ, logic, true, entity.keyFieldNames().toArray(new String[0]));
        return recordInfo.service.selectList(recordInfo.tnp, cls, fieldNames, whereSql);
    }

    /**
     * This returns null when the entity gives no key target. The whereSql flag passed here is
     * false, while selectByKey passes true.
     */
    public final T selectOneByKey(T entity, boolean unique, List<String> fieldNames, Boolean logic) {
        RecordInfo recordInfo = entity.forSelectByKey();
        if (recordInfo == null) {
            return null;
        }
        ClassInfo classInfo = recordInfo.service.nonNullClassInfo(cls);
        WhereSql whereSql = recordInfo.service.whereSql(classInfo, entity, Condition.EQ, logic, false, entity.keyFieldNames().toArray(new String[0]));
        return recordInfo.service.selectOne(recordInfo.tnp, cls, unique, fieldNames, whereSql);
    }

    /**
     * The Tnp set for each service comes from selectMap.get. One service runs on the caller's
     * thread. Several services each become a Runnable run by Runner on the given executor, and
     * that same executor is also passed into each service's own query.
     */
    public final void query(Map<OrmService, Set<Tnp>> selectMap, Limiter limiter, OrmMapFilter mapFilter, OrmMapConsumer mapConsumer,
                            int fetchSize, Executor executor, List<String> fieldNames, WhereSql whereSql) {
        if (NullHelp.isEmpty(selectMap)) {
            return;
        }
        Consumer<OrmService> action = service -> service.query(selectMap.get(service), cls, limiter, mapFilter, mapConsumer, fetchSize, executor, fieldNames, whereSql);
        if (selectMap.size() == 1) {
            action.accept(selectMap.keySet().iterator().next());
        } else {
            Runner.run(ToList.explicitCollect(selectMap.keySet().stream().map(service -> (Runnable) () -> action.accept(service)), selectMap.size()), executor);
        }
    }

    /**
     * Nothing runs here. Each call of the returned runner performs the whole query again with the
     * consumer it is given.
     */
    public final OrmMapActionRunner runner(Map<OrmService, Set<Tnp>> selectMap, Limiter limiter, OrmMapFilter mapFilter, int fetchSize,
                                           Executor executor, List<String> fieldNames, WhereSql whereSql) {
        return consumer -> query(selectMap, limiter, mapFilter, consumer::accept, fetchSize, executor, fieldNames, whereSql);
    }

    /**
     * Targets come from forSelect on a freshly constructed blank instance of cls. The query runs
     * with no limiter, no executor and a fetchSize of 0.
     */
    public final OrmMapActionRunner runner(OrmMapFilter mapFilter, List<String> fieldNames, WhereSql whereSql) {
        return consumer -> query(selectMap(AccessibleHelp.newInstance(cls)), null, mapFilter, consumer::accept, 0, null, fieldNames, whereSql);
    }

    /**
     * This typed variant delivers mapped T instances to the consumer after the map filter and the
     * entity filter, and spreads out per service just like the map-based query.
     */
    public final void query(Map<OrmService, Set<Tnp>> selectMap, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter,
                            int fetchSize, OrmConsumer<? super T> consumer, Executor executor, List<String> fieldNames, WhereSql whereSql) {
        if (NullHelp.isEmpty(selectMap)) {
            return;
        }
        Consumer<OrmService> action = service -> service.query(selectMap.get(service), cls, limiter, mapFilter, filter, consumer, fetchSize, executor, fieldNames, whereSql);
        if (selectMap.size() == 1) {
            action.accept(selectMap.keySet().iterator().next());
        } else {
            Runner.run(ToList.explicitCollect(selectMap.keySet().stream().map(service -> (Runnable) () -> action.accept(service)), selectMap.size()), executor);
        }
    }

    public final ActionRunner<T> runner(Map<OrmService, Set<Tnp>> selectMap, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter,
                                        int fetchSize, Executor executor, List<String> fieldNames, WhereSql whereSql) {
        return consumer -> query(selectMap, limiter, mapFilter, filter, fetchSize, consumer::accept, executor, fieldNames, whereSql);
    }

    public final ActionRunner<T> runner(OrmMapFilter mapFilter, OrmFilter<? super T> filter, List<String> fieldNames, WhereSql whereSql) {
        return consumer -> query(selectMap(AccessibleHelp.newInstance(cls)), null, mapFilter, filter, 0, consumer::accept, null, fieldNames, whereSql);
    }

    /**
     * Each delivered entity is stored in the reference, and what it holds after the runner
     * finishes is returned.
     */
    public final T selectOne(ActionRunner<T> runner) {
        LReference<T> reference = new LReference<>();
        runner.accept((Consumer<T>) reference::set);
        return reference.get();
    }

    /**
     * When nothing is collected, the shared immutable empty list is returned, so callers must not
     * add to it. A non-empty result is sorted in place only when a comparator is given.
     */
    public final List<T> collect(ActionRunner<T> runner, Comparator<? super T> comparator) {
        List<T> list = ToList.collect(runner, true);
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        if (comparator != null) {
            list.sort(comparator);
        }
        return list;
    }

    /**
     * An AtomicInteger is used because the query may deliver entities from several executor
     * threads at once.
     */
    public final int count(ActionRunner<T> runner) {
        AtomicInteger count = new AtomicInteger();
        runner.accept((Consumer<RecordEntity>) t -> count.incrementAndGet());
        return count.get();
    }

    /**
     * The counting function runs the runner again and counts only the entities that pass the
     * predicate; a null predicate counts every entity. Two entities count as the same row when
     * their ids, read through the default service's class info, are equal.
     */
    public final PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, Comparator<? super T> comparator) {
        ClassInfo classInfo = OrmService.get().nonNullClassInfo(cls);
        pageInfo.page(runner, filter, predicate -> {
            AtomicInteger count = new AtomicInteger();
            runner.accept((Consumer<T>) t -> {
                if (predicate == null || predicate.test(t)) {
                    count.incrementAndGet();
                }
            });
            return count.get();
        }, (a, b) -> Objects.equals(classInfo.getId(a), classInfo.getId(b)), comparator, true);
        return pageInfo;
    }

    /**
     * The null argument leaves out a filter; ranking and trimming to n are done in ToList.topN
     * using the comparator.
     */
    public final List<T> selectTopN(ActionRunner<T> runner, int n, Comparator<? super T> comparator) {
        return ToList.topN(runner, n, null, comparator, true);
    }

    /**
     * The grouping function maps each entity to its group key; the top entities within each group
     * are ranked by the comparator in ToMap.topN.
     */
    public final <K> Map<K, List<T>> selectTopN(ActionRunner<T> runner, Function<? super T, ILTag<? extends K>> grouping,
                                          Comparator<? super T> comparator) {
        return ToMap.topN(runner, grouping, null, comparator, true);
    }

    /**
     * Keeps one entity per grouping key, picked by the comparator, with no filter.
     */
    public final <K> Map<K, T> selectTopOne(ActionRunner<T> runner, Function<? super T, ? extends K> grouping,
                                              Comparator<? super T> comparator) {
        return ToMap.topOne(runner, grouping, null, comparator, true);
    }

    /**
     * Entities that share a group key are folded together with merger, and mapper turns each
     * group's result into the map value.
     */
    public final <K, R> Map<K, R> selectMerge(ActionRunner<T> runner, Function<? super T, ? extends K> group,
                                              BinaryOperator<T> merger, Function<ILTag<? extends T>, ? extends R> mapper) {
        return ToMap.merge(runner, group, null, merger, mapper, true);
    }
}
