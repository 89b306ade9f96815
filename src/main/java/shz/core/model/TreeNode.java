/*
 * Defines a tree node whose own type T is its child type, with default recursive operations for
 * counting, collecting leaves, pushing values from parent to child and converting to another node
 * type, each paired with a static form that applies it to a list of roots. Leaf collection uses an
 * explicit stack, so leaves come out in left-to-right order without recursion. Two group builders
 * turn flat data into trees, one through nested Collectors.groupingBy and one through per-element
 * classifier paths assembled with MapTreeNode, and sort and merge work recursively over the
 * children of sibling lists.
 */
package shz.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import shz.core.Help;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.function.ObjIntBiFunction;
import shz.core.stack.a.LArrayStack;

/**
 * 树节点
 *
 * @param <ID> id type
 * @param <T>  node type
 * @see MapTreeNode
 */
public interface TreeNode<ID, T extends TreeNode<ID, T>> {
    /**
     * 获取节点id
     *
     * @return ID
     */
    ID getId();

    /**
     * 设置节点id
     *
     * @param id id
     */
    void setId(ID id);

    /**
     * 获取子节点
     *
     * @return List
     */
    List<T> getChildren();

    /**
     * 设置子节点
     *
     * @param children 子节点
     */
    void setChildren(List<T> children);

    /**
     * 获取是否叶子节点，默认子节点为空即为叶子节点
     *
     * @return boolean
     */
    default Boolean getLeaf() {
        // By default leafness is derived from getChildren alone; an implementation that stores a
        // flag can override this pair.
        return NullHelp.isEmpty(getChildren());
    }

    /**
     * 设置是否叶子节点，默认不做处理
     *
     * @param leaf 是否叶子节点
     */
    default void setLeaf(final Boolean leaf) {
    }

    /**
     * 是否有子节点
     *
     * @return Boolean
     * @see #getChildren()
     * @see #getLeaf()
     */
    default boolean hasChildren() {
        // Goes through getLeaf rather than getChildren, so an overridden getLeaf also decides
        // hasChildren.
        return Help.isFalse(getLeaf());
    }

    /**
     * 统计此代子节点所有符合条件的节点数量，包含此代
     *
     * @param counter 确定统计结果
     * @return 此代总计数量
     */
    default int count(final ToIntFunction<? super T> counter) {
        // The cast of this to T relies on every implementor being its own T; this node's value is
        // counted before the children are added. Example: a root with two leaf children and
        // counter t -> 1 gives 1 + 1 + 1 = 3.
        int count = counter.applyAsInt((T) this);
        final List<T> children = getChildren();
        if (NullHelp.isEmpty(children)) {
            return count;
        }
        for (T child : children) {
            count += child.count(counter);
        }
        return count;
    }

    /**
     * A null or empty list yields 0; each root's whole subtree is summed.
     */
    static <T extends TreeNode<?, T>> int count(final List<T> list, final ToIntFunction<? super T> counter) {
        int count = 0;
        if (NullHelp.nonEmpty(list)) {
            for (T t : list) {
                count += t.count(counter);
            }
        }
        return count;
    }

    /**
     * 统计所有子节点数量，包含此代
     *
     * @return 此代总计数量
     * @see #count(ToIntFunction)
     */
    default int count() {
        return count(t -> 1);
    }

    static <T extends TreeNode<?, T>> int count(final List<T> list) {
        int count = 0;
        if (NullHelp.nonEmpty(list)) {
            for (T t : list) {
                count += t.count();
            }
        }
        return count;
    }

    /**
     * 统计所有叶子节点数量，包含此代
     *
     * @return 此代总叶子数量
     * @see #count(ToIntFunction)
     */
    default int leafCount() {
        // Uses getChildren, not getLeaf, to decide leafness. Example: root with leaf A and child B
        // holding two leaves gives 1 + 2 = 3.
        final List<T> children = getChildren();
        if (NullHelp.isEmpty(children)) {
            // leaf
            return 1;
        }
        int count = 0;
        for (T child : children) {
            count += child.leafCount();
        }
        return count;
    }

    static <T extends TreeNode<?, T>> int leafCount(final List<T> list) {
        int count = 0;
        if (NullHelp.nonEmpty(list)) {
            for (T t : list) {
                count += t.leafCount();
            }
        }
        return count;
    }

    /**
     * 展开所有叶子节点，优先自顶向下
     *
     * @return 所有叶子节点集合
     * @see #leafCount()
     * @see LArrayStack
     */
    default List<T> spread() {
        // The capacity comes from leafCount, which walks the whole tree once before the stack walk
        // below.
        final List<T> list = new ArrayList<>(leafCount());
        List<T> children = getChildren();
        if (NullHelp.isEmpty(children)) {
            list.add((T) this);
            return list;
        }
        // 深度优先，左子树优先
        final LArrayStack<T> stack = LArrayStack.of();
        // Children are pushed last-first so the first child is popped next, giving depth-first,
        // left-to-right leaf order.
        stack.push((T) this);
        while (!stack.isEmpty()) {
            final T t = stack.pop();
            children = t.getChildren();
            if (NullHelp.isEmpty(children)) {
                list.add(t);
                continue;
            }
            // Each inner node reached is flagged as non-leaf; with the default setLeaf this has no
            // effect.
            t.setLeaf(false);
            int i = children.size() - 1;
            for (; i >= 0; i--) {
                stack.push(children.get(i));
            }
        }
        return list;
    }

    static <T extends TreeNode<?, T>> List<T> spread(final List<T> list) {
        // When there are no leaves the shared immutable empty list is returned; otherwise each
        // root's leaves are appended in list order.
        int count = leafCount(list);
        if (count == 0) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>(count);
        list.forEach(t -> result.addAll(t.spread()));
        return result;
    }

    /**
     * 展开所有叶子节点，优先自顶向下
     *
     * @param firstMapper 将首个元素转换为 R ，即叶子节点也是首个元素
     * @param mapper      聚合父节点与子节点数据
     * @param <R>         数据类型
     * @return 所有叶子节点集合
     * @see #leafCount()
     * @see LArrayStack
     */
    default <R> List<R> spread(final Function<? super T, ? extends R> firstMapper,
                               final BiFunction<? super R, ? super T, ? extends R> mapper) {
        final List<R> list = new ArrayList<>(leafCount());
        List<T> children = getChildren();
        // firstMapper runs only on this root; a childless root returns just that value.
        R r = firstMapper.apply((T) this);
        if (NullHelp.isEmpty(children)) {
            list.add(r);
            return list;
        }
        // 深度优先，左子树优先
        final LArrayStack<T> stack = LArrayStack.of();
        // rStack is pushed in step with stack, so each popped node is paired with the value
        // accumulated along its path. Example: firstMapper giving the id and mapper (r, t) -> r +
        // "/" + t's id on a with children b and c, where c holds d, yields ["a/b", "a/c/d"].
        final LArrayStack<R> rStack = LArrayStack.of();
        int i = children.size() - 1;
        for (; i >= 0; i--) {
            final T t = children.get(i);
            stack.push(t);
            rStack.push(mapper.apply(r, t));
        }
        while (!stack.isEmpty()) {
            final T t = stack.pop();
            r = rStack.pop();
            children = t.getChildren();
            if (NullHelp.isEmpty(children)) {
                list.add(r);
                continue;
            }
            for (i = children.size() - 1; i >= 0; i--) {
                final T t1 = children.get(i);
                stack.push(t1);
                rStack.push(mapper.apply(r, t1));
            }
        }
        return list;
    }

    static <T extends TreeNode<?, T>, R> List<R> spread(final List<T> list,
                                                        final Function<? super T, ? extends R> firstMapper,
                                                        final BiFunction<? super R, ? super T, ? extends R> mapper) {
        int count = leafCount(list);
        if (count == 0) {
            return Collections.emptyList();
        }
        List<R> result = new ArrayList<>(count);
        // firstMapper is applied to every root separately, so paths never cross roots.
        list.forEach(t -> result.addAll(t.spread(firstMapper, mapper)));
        return result;
    }

    /**
     * 从父节点设置元素，优先自顶向下
     *
     * @param parent 父节点
     * @param setter 设置参数
     */
    default void setFromParent(final T parent, final SetterFromParent<? super T> setter) {
        final T child = (T) this;
        // The setter runs on this node before its children, so each child sees a parent already
        // updated by the same setter.
        setter.accept(parent, child);
        final List<T> children = getChildren();
        if (NullHelp.nonEmpty(children)) {
            children.forEach(t -> t.setFromParent(child, setter));
        }
    }

    static <T extends TreeNode<?, T>> void setFromParent(final List<T> list,
                                                         final T parent, final SetterFromParent<? super T> setter) {
        if (NullHelp.nonEmpty(list)) {
            // Every root receives the same parent argument, which may be null for top-level nodes.
            list.forEach(t -> t.setFromParent(parent, setter));
        }
    }

    /**
     * 转换为另一科目的节点树，优先自顶向下
     *
     * @param mapper 转换函数
     * @return 另一科目的节点树
     * @param <R> 数据类型
     * @see TreeNode
     */
    default <R extends TreeNode<?, R>> R convert(final Function<? super T, ? extends R> mapper) {
        // Converts top-down; whatever children the mapper set on the new node are replaced, with
        // Collections.emptyList for leaves.
        final R parent = mapper.apply((T) this);
        final List<T> children = getChildren();
        parent.setChildren(NullHelp.isEmpty(children) ? Collections.emptyList()
                : ToList.explicitCollect(children.stream().map(t -> t.convert(mapper)), children.size()));
        return parent;
    }

    static <T extends TreeNode<?, T>, R extends TreeNode<?, R>> List<R> convert(final List<T> list,
                                                                                final Function<? super T, ? extends R> mapper) {
        return NullHelp.isEmpty(list) ? Collections.emptyList()
                : ToList.explicitCollect(list.stream().map(t -> t.convert(mapper)), list.size());
    }

    /**
     * 通过数据集，按分组条件组织为树节点
     *
     * @param list             数据集
     * @param mapper           组织节点
     * @param lastMapper       组织最底层数据节点
     * @param lastCollector    最底层数据集收集器
     * @param classifiers      分组条件
     * @param <E> 原始数据类型
     * @param <R> 叶子数据元素类型
     * @param <K> 分类类型
     * @param <T> 树节点数据类型
     * @return List
     * @see Collector
     * @see TreeNode
     * @see Collectors#groupingBy(Function, Collector)
     * @see Collectors#groupingBy(Function)
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    static <E, K, T extends TreeNode<?, T>, R> List<T> group(List<E> list,
                                                             ObjIntBiFunction<? super K, List<T>, ? extends T> mapper,
                                                             BiFunction<? super K, ? super R, ? extends T> lastMapper,
                                                             Collector<E, ?, R> lastCollector,
                                                             Function<? super E, ? extends K>... classifiers) {
        // At least one classifier is required: with none, classifiers[classifiers.length - 1]
        // throws ArrayIndexOutOfBoundsException.
        if (NullHelp.isEmpty(list)) {
            return Collections.emptyList();
        }
        // Built from the innermost classifier outward, so [c0, c1, c2] becomes groupingBy(c0,
        // groupingBy(c1, groupingBy(c2, lastCollector))).
        Collector<E, ?, ? extends Map<? extends K, ?>> collector =
                Collectors.groupingBy(classifiers[classifiers.length - 1], lastCollector);
        for (int i = classifiers.length - 2; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        return mergeGroup(list.stream().collect((Collector<E, ?, Map<? extends K, ?>>) collector),
                mapper, 1, classifiers.length, lastMapper);
    }

    /**
     * 组合{@link #group(List, ObjIntBiFunction, BiFunction, Collector, Function[])}的中间结果（树）
     *
     * @param group      中间树
     * @param mapper     聚合组织节点
     * @param level      层级
     * @param length     总层数
     * @param lastMapper 组织最底层数据节点
     * @param <K>        分类类型
     * @param <R>        叶子数据元素类型
     * @param <T>        树节点类型
     * @return List
     */
    @SuppressWarnings("unchecked")
    static <K, T extends TreeNode<?, T>, R> List<T> mergeGroup(Map<? extends K, ?> group,
                                                               ObjIntBiFunction<? super K, List<T>, ? extends T> mapper,
                                                               int level, int length,
                                                               BiFunction<? super K, ? super R, ? extends T> lastMapper) {
        // Below the last level the map values are nested maps, recursed at level + 1 and handed to
        // mapper with the key and level; at the last level they are lastCollector results, passed
        // to lastMapper. Sibling order is whatever the grouping map iterates in.
        return ToList.explicitCollect(group.keySet().stream().map(k ->
                        level == length ? lastMapper.apply(k, (R) group.get(k))
                                : mapper.apply(k, mergeGroup((Map<? extends K, ?>) group.get(k), mapper, level + 1, length, lastMapper), level)),
                group.size());
    }

    /**
     * 按各元素的分类数组组织为树节点
     *
     * @param list        数据集
     * @param classifier  分类驱动
     * @param mapper      组织节点
     * @param nullMapper  组织空节点，仅根据分类数据填充缺失的中间节点
     * @param <E> 数据元素类型
     * @param <K> 分类类型
     * @param <T> 树节点类型
     * @return List
     * @see #group(List, ObjIntBiFunction, BiFunction, Collector, Function[])
     */
    static <E, K, T extends TreeNode<?, T>> List<T> group(List<E> list,
                                                          Function<? super E, K[]> classifier,
                                                          final BiFunction<? super E, ? super K, ? extends T> mapper,
                                                          final ObjIntBiFunction<? super K, ? super T, ? extends T> nullMapper) {
        if (NullHelp.isEmpty(list)) {
            return Collections.emptyList();
        }
        // Keyed by the first classifier; LinkedHashMap keeps roots in first-seen order, and a
        // later root with the same key replaces the earlier one.
        final Map<K, MapTreeNode<K, T>> rootMap = new LinkedHashMap<>();
        // Non-root nodes are bucketed by path length; inside a bucket the node itself is the key,
        // so a node equal to an earlier one only replaces the stored path.
        final Map<Integer, Map<T, K[]>> levelChildrenMap = new HashMap<>();
        for (final E e : list) {
            if (e == null) {
                continue;
            }
            // The classifier returns the full key path from root to this element, and its last key
            // is the one passed to mapper.
            final K[] classifiers = classifier.apply(e);
            final T t = mapper.apply(e, classifiers[classifiers.length - 1]);
            if (classifiers.length == 1) {
                rootMap.put(classifiers[0], new MapTreeNode<>(t));
                continue;
            }
            final Map<T, K[]> childrenMap = levelChildrenMap.computeIfAbsent(classifiers.length, k -> new LinkedHashMap<>());
            childrenMap.put(t, classifiers);
        }
        // Levels are processed by increasing path length starting at 2, so shorter paths are
        // placed before deeper ones need them as parents; a missing level is skipped while the
        // loop still advances.
        int level = 1;
        while (!levelChildrenMap.isEmpty()) {
            level++;
            Map<T, K[]> tMap = levelChildrenMap.get(level);
            if (tMap == null) {
                continue;
            }
            tMap.forEach((t, classifiers1) -> {
                MapTreeNode<K, T> root = rootMap.get(classifiers1[0]);
                if (root == null) {
                    if (nullMapper == null) {
                        // Returning here skips only this node; without nullMapper a node whose
                        // root has no element is dropped.
                        return;
                    }
                    root = new MapTreeNode<>(nullMapper.apply(classifiers1[0], null, 1));
                    root.children = new LinkedHashMap<>();
                    rootMap.put(classifiers1[0], root);
                }
                // limit indexes the node's own key; indexes 1 to limit - 1 are intermediate
                // ancestors. Example: path [a, b, c] walks root a, then b, and stores the node
                // under key c in b's children.
                int limit = classifiers1.length - 1;
                MapTreeNode<K, T> tn = root;
                for (int i = 1; i < limit; i++) {
                    // 已存在的节点可能尚无子节点集合
                    if (tn.children == null) {
                        tn.children = new LinkedHashMap<>();
                    }
                    MapTreeNode<K, T> child;
                    if ((child = tn.children.get(classifiers1[i])) == null) {
                        if (nullMapper == null) {
                            return;
                        }
                        // A placeholder receives its key, its parent's data and its 1-based depth
                        // i + 1.
                        child = new MapTreeNode<>(nullMapper.apply(classifiers1[i], tn.data, i + 1));
                        child.children = new LinkedHashMap<>();
                        tn.children.put(classifiers1[i], child);
                    }
                    tn = child;
                }
                if (tn.children == null) {
                    tn.children = new LinkedHashMap<>();
                }
                // Because shorter paths are placed first, a placeholder is only made where no
                // element had that exact path, and an element whose path repeats an earlier one
                // replaces it here.
                tn.children.put(classifiers1[limit], new MapTreeNode<>(t));
            });
            // Removing each processed level is what lets the loop end once all buckets are
            // handled.
            levelChildrenMap.remove(level);
        }
        // Calling data on each root attaches children recursively through the whole map tree.
        return ToList.explicitCollect(rootMap.values().stream().map(MapTreeNode::data), rootMap.size());
    }

    /**
     * 用于分组
     *
     * @param <K> 分类类型
     * @param <T> node type
     * @see #group(List, Function, BiFunction, ObjIntBiFunction)
     */
    final class MapTreeNode<K, T extends TreeNode<?, T>> {
        public T data;
        /**
         * Stays null until a child is attached, so data can leave a leaf's own children untouched.
         */
        public Map<K, MapTreeNode<K, T>> children;

        public MapTreeNode(final T data) {
            this.data = data;
        }

        public T data() {
            if (NullHelp.nonEmpty(children)) {
                // Children are set only when some were attached, so a leaf keeps whatever children
                // its mapper gave it.
                data.setChildren(ToList.explicitCollect(children.values().stream().map(MapTreeNode::data), children.size()));
            }
            return data;
        }
    }

    /**
     * 通过父节点设置子节点
     *
     * @param <T> 树节点类型
     * @see TreeNode#setFromParent(List, TreeNode, SetterFromParent)
     * @see TreeNode#setFromParent(TreeNode, SetterFromParent)
     */
    @FunctionalInterface
    interface SetterFromParent<T extends TreeNode<?, T>> {
        /**
         * parent is null for roots when the list form of setFromParent is called with a null
         * parent.
         */
        void accept(T parent, T child);
    }

    /**
     * 根据比较器排序树节点
     *
     * @param list       节点列表
     * @param comparator 比较器
     * @param <T>        树节点类型
     */
    static <T extends TreeNode<?, T>> void sort(List<T> list, Comparator<? super T> comparator) {
        if (NullHelp.isEmpty(list)) {
            return;
        }
        // Sorts in place, so each non-empty list reached, children included, must be mutable;
        // empty child lists return early without sorting.
        list.sort(comparator);
        list.forEach(t -> sort(t.getChildren(), comparator));
    }

    /**
     * 将另一科目的分类树合并同级子节点和当前子节点
     *
     * @param origin  原数据
     * @param another 合并的另一个分类树
     * @param merger  当{@link #getId()}相同时合并节点的操作
     * @param <T> 树节点类型
     * @return 合并后的树
     */
    static <T extends TreeNode<?, T>> List<T> merge(List<T> origin, List<T> another,
                                                    final BinaryOperator<T> merger) {
        // When one side is empty the other side's nodes are returned through
        // ToList.explicitCollect, or the empty list when both are.
        if (NullHelp.isEmpty(origin)) {
            return NullHelp.isEmpty(another) ? Collections.emptyList()
                    : ToList.explicitCollect(another.stream(), another.size());
        }
        if (NullHelp.isEmpty(another)) {
            return ToList.explicitCollect(origin.stream(), origin.size());
        }
        // Nodes are matched across the two lists only by getId.
        Map<Object, T> mapOrigin = ToMap.collect(origin.stream(),
                TreeNode::getId, Function.identity());
        Map<Object, T> mapAnother = ToMap.collect(another.stream(),
                TreeNode::getId, Function.identity());
        Set<Object> ids = new LinkedHashSet<>();
        origin.forEach(t -> ids.add(t.getId()));
        Set<Object> idAnothers = new LinkedHashSet<>();
        another.forEach(t -> idAnothers.add(t.getId()));
        // Net effect: ids holds origin's ids in order followed by ids found only in another.
        // Example: origin [1, 2] and another [2, 3] give [1, 2, 3].
        if (!idAnothers.removeAll(ids) || !idAnothers.isEmpty()) {
            ids.addAll(idAnothers);
        }
        return ToList.explicitCollect(ids.stream().map(id -> {
            T orignalTemp = mapOrigin.get(id);
            T anotherTemp = mapAnother.get(id);
            if (orignalTemp == null) {
                return anotherTemp;
            }
            if (anotherTemp == null) {
                return orignalTemp;
            }
            // The merger only combines the two nodes; their children are then merged recursively
            // and set on its result, while a node found on one side only is returned with its
            // subtree unchanged.
            T result = merger.apply(orignalTemp, anotherTemp);
            result.setChildren(merge(orignalTemp.getChildren(), anotherTemp.getChildren(), merger));
            return result;
        }), ids.size());
    }
}
