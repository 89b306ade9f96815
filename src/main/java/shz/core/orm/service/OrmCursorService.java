package shz.core.orm.service;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.Function;

import shz.core.Help;
import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.orm.Tnp;
import shz.core.orm.param.OrmFilter;
import shz.core.tag.ixx.ILTag;

/**
 * Variants driven by an ActionRunner instead of a WhereSql. The interface also inherits every
 * query method of OrmQueryService.
 */
public interface OrmCursorService extends OrmQueryService {
    /**
     * 游标修改
     *
     * @param tnp
     * @param runner
     * @param fieldNames
     * @param executor
     * @param <T>
     */
    <T> void update(Tnp tnp, ActionRunner<T> runner, List<String> fieldNames, Executor executor);

    default <T> void update(ActionRunner<T> runner, List<String> fieldNames, Executor executor) {
        update(null, runner, fieldNames, executor);
    }

    /**
     * 游标删除
     *
     * @param tnp
     * @param runner
     * @param logic
     * @param executor
     * @param <T>
     */
    <T> void delete(Tnp tnp, ActionRunner<T> runner, Boolean logic, Executor executor);

    default <T> void delete(ActionRunner<T> runner, Boolean logic, Executor executor) {
        delete(null, runner, logic, executor);
    }

    /**
     * 集合
     *
     * @param runner
     * @param <T>
     * @return
     */
    <T> List<T> collect(ActionRunner<T> runner);

    /**
     * 统计
     *
     * @param runner
     * @param <T>
     * @return
     */
    <T> int count(ActionRunner<T> runner);

    /**
     * 分页查询
     *
     * @param pageInfo
     * @param runner
     * @param filter
     * @param equals
     * @param comparator
     * @param <T>
     * @return
     */
    <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, BiPredicate<? super T, ? super T> equals, Comparator<? super T> comparator);

    /**
     * 分页查询
     *
     * @param pageInfo
     * @param runner
     * @param filter
     * @param comparator
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, Comparator<? super T> comparator) {
        // Only equals is filled with null; the given comparator is kept.
        return page(pageInfo, runner, filter, null, comparator);
    }

    /**
     * 分页查询
     *
     * @param pageInfo
     * @param runner
     * @param filter
     * @param equals
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter, BiPredicate<? super T, ? super T> equals) {
        // equals stays as given, but the comparator defaults to Help.emptyComparator() rather than
        // null.
        return page(pageInfo, runner, filter, equals, Help.emptyComparator());
    }

    /**
     * 分页查询
     *
     * @param pageInfo
     * @param runner
     * @param filter
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> page(PageInfo<T> pageInfo, ActionRunner<T> runner, OrmFilter<? super T> filter) {
        // The defaults differ: equals is null while the comparator is Help.emptyComparator().
        return page(pageInfo, runner, filter, null, Help.emptyComparator());
    }

    /**
     * 查询最高的N个
     *
     * @param runner
     * @param n
     * @param comparator
     * @param <T>
     * @return
     */
    <T> List<T> selectTopN(ActionRunner<T> runner, int n, Comparator<? super T> comparator);

    /**
     * 查询最高的N个
     *
     * @param runner
     * @param n
     * @param <T>
     * @return
     */
    default <T> List<T> selectTopN(ActionRunner<T> runner, int n) {
        // The int n in second position separates this from the grouped selectTopN, which takes a
        // group function there.
        return selectTopN(runner, n, Help.emptyComparator());
    }

    /**
     * 分组查询最高的N个
     *
     * @param runner
     * @param group
     * @param comparator
     * @param <T>
     * @param <K>
     * @return
     */
    <T, K> Map<K, List<T>> selectTopN(ActionRunner<T> runner, Function<? super T, ILTag<? extends K>> group, Comparator<? super T> comparator);

    /**
     * 分组查询最高的N个
     *
     * @param runner
     * @param group
     * @param <T>
     * @param <K>
     * @return
     */
    default <T, K> Map<K, List<T>> selectTopN(ActionRunner<T> runner, Function<? super T, ILTag<? extends K>> group) {
        return selectTopN(runner, group, Help.emptyComparator());
    }

    /**
     * 分组查询最高的1个
     *
     * @param runner
     * @param group
     * @param comparator
     * @param <T>
     * @param <K>
     * @return
     */
    <T, K> Map<K, T> selectTopOne(ActionRunner<T> runner, Function<? super T, ? extends K> group, Comparator<? super T> comparator);

    /**
     * 分组查询最高的1个
     *
     * @param runner
     * @param group
     * @param <T>
     * @param <K>
     * @return
     */
    default <T, K> Map<K, T> selectTopOne(ActionRunner<T> runner, Function<? super T, ? extends K> group) {
        // Unlike the grouped selectTopN, the group function here returns the key itself, not an
        // ILTag.
        return selectTopOne(runner, group, Help.emptyComparator());
    }

    /**
     * 分组查询与转换合并
     *
     * @param runner
     * @param group
     * @param merger
     * @param mapper
     * @param <T>
     * @param <K>
     * @param <R>
     * @return
     */
    <T, K, R> Map<K, R> selectMerge(ActionRunner<T> runner, Function<? super T, ? extends K> group, BinaryOperator<T> merger, Function<ILTag<? extends T>, ? extends R> mapper);
}
