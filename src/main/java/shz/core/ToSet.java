package shz.core;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

import shz.core.function.ActionRunner;

/**
 * 构建set
 *
 *
 * @see HashSet
 * @see LinkedHashSet
 */
public final class ToSet<E> {
    private final Set<E> set;
    private ToSet(Supplier<? extends Set<E>> supplier) {
        // The supplier is called once, here, so each builder owns one set; build() hands back that
        // same instance and later add calls keep changing it.
        this.set = supplier.get();
    }

    /**
     * 获取 {@link ToSet} 构造器对象
     *
     * @param supplier set实例提供者
     * @param <E> 要构建set的元素类型
     * @return toSet构造器
     */
    public static <E> ToSet<E> get(final Supplier<? extends Set<E>> supplier) {
        return new ToSet<>(supplier);
    }

    /**
     * 获取 {@link ToSet} 构造器对象
     *
     * @param initialCapacity 要构建set的初始容量
     * @param idx 幂计算器
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param <E> 要构建set的元素类型
     * @return toSet构造器
     */
    public static <E> ToSet<E> get(final int initialCapacity, final int idx, final boolean dummy) {
        return get(() -> {
            // A non-positive capacity skips ToMap.reduce and uses the default constructors.
            if (initialCapacity <= 0) {
                return dummy ? new LinkedHashSet<>() : new HashSet<>();
            } else {
                // Load factor 1 means the table resizes only once the element count exceeds the
                // capacity.
                return dummy ?
                        new LinkedHashSet<>(ToMap.reduce(initialCapacity, idx), 1) :
                        new HashSet<>(ToMap.reduce(initialCapacity, idx), 1);
            }
        });
    }

    /**
     * 获取 {@link ToSet} 构造器对象
     *
     * @param initialCapacity 要构建set的初始容量
     * @param idx 幂计算器
     * @param <E> 要构建set的元素类型
     * @return toSet构造器
     */
    public static <E> ToSet<E> get(final int initialCapacity, final int idx) { return get(initialCapacity,idx,false); }

    /**
     * 获取 {@link ToSet} 构造器对象
     *
     * @param initialCapacity 要构建set的初始容量
     * @param <E> 要构建set的元素类型
     * @return toSet构造器
     */
    public static <E> ToSet<E> get(final int initialCapacity) { return get(initialCapacity,0); }

    /**
     * 获取 {@link ToSet} 构造器对象
     *
     * @param <E> 要构建set的元素类型
     * @return toSet构造器
     */
    public static <E> ToSet<E> get() { return get(0); }

    /**
     * 构建set
     *
     * @param <T> set的类型
     * @return set
     */
    @SuppressWarnings("unchecked")
    public <T extends Set<?>> T build() { return (T)this.set; }

    /**
     * 将元素添加到set尾部
     *
     * @param coll 要添加的元素
     * @return {@link ToSet}
     */
    public ToSet<E> add(final Collection<? extends E> coll) {
        // Duplicates already present are ignored, as Set.addAll defines.
        this.set.addAll(coll); return this;
    }

    /**
     * 将元素添加到set尾部
     *
     * @param e 要添加的元素
     * @param <EE> {@link E} 的子类
     * @return {@link ToSet}
     */
    public <EE extends E> ToSet<E> add(final EE e) {
        this.set.add(e); return this;
    }

    /**
     * {@link Stream} 终结操作聚合逻辑
     *
     * @param <E> 元素类型
     * @param <R> set的类型
     * @param supplier 构造提供者
     * @return {@link Collector}
     */
    public static <E, R extends Set<E>> Collector<E, ?, R> collector(final Supplier<R> supplier) {
        // UNORDERED tells the stream that the result does not depend on encounter order.
        return Collector.of(
                supplier,
                Set::add,
                (left,right) -> {
                    // Partial sets from parallel segments are merged into the left one, which
                    // becomes the result.
                    left.addAll(right);
                    return left;
                },
                Collector.Characteristics.UNORDERED
        );
    }

    /**
     * 获取 {@link Stream} 终结操作聚合逻辑
     *
     * @param initialCapacity 要构建set的初始容量
     * @param idx 幂计算器
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param <E> 要构建set的元素类型
     * @return {@link Collector}
     */
    public static <E, R extends Set<E>> Collector<E, ?, R> collector(int initialCapacity, int idx, boolean dummy) {
        // build() casts without a check, so R is whatever the caller infers; the set is a HashSet
        // or a LinkedHashSet.
        return collector(() -> ToSet.<E>get(initialCapacity,idx, dummy).build());
    }

    /**
     * 获取 {@link Stream} 终结操作聚合逻辑
     *
     * @param initialCapacity 要构建set的初始容量
     * @param idx 幂计算器
     * @param <E> 要构建set的元素类型
     * @return {@link Collector}
     */
    public static <E> Collector<E, ?, Set<E>> collector(int initialCapacity, int idx) {
        return collector(initialCapacity, idx, false);
    }

    /**
     * 获取 {@link Stream} 终结操作聚合逻辑
     *
     * @param initialCapacity 要构建set的初始容量
     * @param <E> 要构建set的元素类型
     * @return {@link Collector}
     */
    public static <E> Collector<E, ?, Set<E>> collector(int initialCapacity) {
        return collector(initialCapacity,0,false);
    }

    /**
     * 精确聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param initialCapacity 构建set的初始容量
     * @param idx 幂次方计算值
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param <E> 要构建set的元素类型
     * @return 新的set,若stream为空则返回 {@link Collections#emptySet()}
     */
    public static <E> Set<E> explicitCollect(final Stream<? extends E> stream, final int initialCapacity, final int idx, final boolean dummy) {
        final Set<E> set = stream.collect(collector(initialCapacity,idx, dummy));
        // An empty result becomes the shared immutable Collections.emptySet(), so callers must not
        // add to it.
        return set.isEmpty()? Collections.emptySet() : set;
    }

    /**
     * 精确聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param initialCapacity 构建set的初始容量
     * @param <E> 要构建set的元素类型
     * @return 新的set,若stream为空则返回 {@link Collections#emptySet()}
     */
    public static <E> Set<E> explicitCollect(final Stream<? extends E> stream, final int initialCapacity) {
        return explicitCollect(stream,initialCapacity,0,false);
    }

    /**
     * {@link Stream} 终结操作聚合逻辑
     *
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param <E> 元素类型
     * @return {@link Collector}
     */
    public static <E> Collector<E, ?, Set<E>> collector(final boolean dummy) {
        return dummy ? collector(LinkedHashSet::new) : collector(HashSet::new);
    }

    /**
     * {@link Stream} 终结操作聚合逻辑
     *
     * @param <E> 元素类型
     * @return {@link Collector}
     */
    public static <E> Collector<E, ?, Set<E>> collector() { return collector(false); }

    /**
     * 聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param extra 构建set额外预设空间长度,即预计要与stream聚合的元素个数
     * @param <E> 元素类型
     * @return 新的set,若stream为空且extra不大于0则返回 {@link Collections#emptySet()}
     */
    public static <E> Set<E> collect(final Stream<? extends E> stream, final boolean dummy, final int extra) {
        // A negative extra counts as 0.
        final int length = Math.max(extra, 0);
        final Set<E> set = stream.collect(collector(dummy));
        if (set.isEmpty()) {
            // With extra > 0, an empty stream still yields a new mutable set sized for the
            // expected extra elements.
            return length == 0 ? Collections.emptySet() : ToSet.<E>get(length,0,dummy).build();
        }
        if (length == 0) {
            return set;
        }

        // The set from the stream is kept when its size sized with idx 0 already reaches the size
        // plus extra sized with idx 1; otherwise it is copied.
        int preCapacity = ToMap.reduce(set.size(), 0), trueCapacity = ToMap.reduce(length + set.size(), 1);
        if (preCapacity >= trueCapacity) {
            return set;
        }

        // 精准构建预计元素数量的容量
        trueCapacity = ToMap.reduce(length + set.size(), 0);

        // The copy keeps insertion order for LinkedHashSet, because addAll walks the source in its
        // iteration order.
        final Set<E> newSet = dummy ? new LinkedHashSet<>(trueCapacity, 1) : new HashSet<>(trueCapacity, 1);
        newSet.addAll(set);
        return newSet;
    }

    /**
     * 聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param dummy true构建LinkedHashSet,false构建HashSet
     * @param <E> 要构建set的元素类型
     * @return 新的set,若stream为空则返回 {@link Collections#emptySet()}
     */
    public static<E> Set<E> collect(final Stream<? extends E> stream, boolean dummy) {
        return collect(stream, dummy, 0);
    }

    /**
     * 聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param extra 构建set额外预设空间长度,即预计要与stream聚合的元素个数
     * @param <E> 要构建set的元素类型
     * @return 新的set,若stream为空且extra不大于0则返回 {@link Collections#emptySet()}
     */
    public static<E> Set<E> collect(final Stream<? extends E> stream, final int extra) {
        return collect(stream, false, extra);
    }

    /**
     * 聚合 stream 并构建set
     *
     * @param stream 要处理的stream,若为空则返回一个空set
     * @param <E> 要构建set的元素类型
     * @return 获得的set
     */
    public static <E> Set<E> collect(final Stream<? extends E> stream) {
        return collect(stream, false,0);
    }

    /**
     * 精确将数组构建成set
     *
     * @param e 数组元素,为空时你返回一个空set
     * @param <E> 要构建set的元素类型
     * @return 构建好的set
     */
    @SafeVarargs
    public static <E> Set<E> asSet(final E... e) {
        // Null or zero-length input gives the immutable empty set; repeated elements collapse, so
        // {"a","a"} yields one element.
        return e == null || e.length == 0 ? Collections.emptySet() : Arrays.stream(e).collect(collector(e.length));
    }

    /**
     * 将对象v尝试转化为set
     *
     * @param v 对象,为空时你返回一个空set
     * @param <E> 要构建set的元素类型
     * @return 元素为v的set或当v本身为set时直接返回
     */
    public static <E> Set<E> asSet(final Object v) {
        if (v == null) {
            return Collections.emptySet();
        }
        if (v instanceof Set) {
            // An existing Set is returned as is, not copied, and its element type is not checked.
            return (Set<E>) v;
        }
        if (v instanceof Collection) {
            Collection<E> collections;
            if ((collections = (Collection<E>) v).isEmpty()) {
                return Collections.emptySet();
            }
            // The collection size is only the capacity hint; duplicates collapse, so the result
            // can be smaller.
            return explicitCollect(collections.stream(), collections.size());

        }
        if (v instanceof CharSequence) {
            // Split on commas with no trimming: "a,,b," gives "a", "" and "b", because
            // String.split drops trailing empty strings.
            return (Set<E>) asSet(v.toString().split(","));
        }
        if (v.getClass().isArray()) {
            int len;
            if ((len = Array.getLength(v)) == 0) {
                return Collections.emptySet();
            }

            // Elements of primitive arrays come back boxed from Array.get; equal values collapse.
            final Set<E> result = new HashSet<>(len);
            for (int i = 0; i < len; i++) {
                result.add((E) Array.get(v, i));
            }
            return result;

        }
        // Any other object becomes a one-element mutable HashSet.
        return get().add(v).build();
    }

    /**
     * 通过 {@link ActionRunner} 收集数据,并构建成对应集合
     *
     * @param runner {@link ActionRunner}
     * @param supplier 集合的提供者
     * @param <E> 要构建set的元素类型
     * @return 新的set
     */
    public static <E> Set<E> collect(final ActionRunner<E> runner, final Supplier<? extends Set<E>> supplier) {
        Set<E> set = supplier.get();
        // The runner is given the set's add method; the set is returned only after accept returns.
        runner.accept(set::add);
        return set;
    }

    /**
     * 通过 {@link ActionRunner} 收集数据
     *
     * @param runner {@link ActionRunner}
     * @param concurrent 是否构建线程安全的集合
     * @param <E> 要构建set的元素类型
     * @return 新的set
     */
    public static <E> Set<E> collect(final ActionRunner<E> runner, boolean concurrent) {
        // CopyOnWriteArraySet copies its backing array on every add, so the concurrent option
        // costs O(n) per element.
        return collect(runner, concurrent ? CopyOnWriteArraySet::new : HashSet::new);
    }

    /**
     * 通过 {@link ActionRunner} 收集数据
     *
     * @param runner {@link ActionRunner}
     * @param <E> 要构建set的元素类型
     * @return 新的set
     */
    public static <E> Set<E> collect(final ActionRunner<E> runner) {
        return collect(runner,false);
    }
}
