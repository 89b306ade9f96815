package shz.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

import shz.core.function.ActionRunner;
import shz.core.tag.ixx.ILTag;

/**
 * 针对构建 {@link List} 类型的工厂类
 * <p>
 * 亦注入了可变参数的{@link #asList(Object...)}和集合包装的{@link #asList(Object)}
 *
 * @param <E> 未知类型
 */
public final class ToList<E> {
    private final List<E> list;

    /**
     * The supplier is called once, here, so each ToList owns exactly one list, and every add
     * writes into that same instance.
     */
    private ToList(Supplier<? extends List<E>> supplier) {
        this.list = supplier.get();
    }

    /**
     * 缩减容量,使其经过 idx 次 1.5 倍扩容后不小于 cap
     */
    private static int reduce(int cap, int idx) {
        if (idx > 0 && cap >= 3) {
            int newCap = cap;
            for (int i = idx; i > 0; i--) {
                // Dividing by 1.5 first gives a value that may sit slightly below the target. The
                // loop below raises it until calc reaches cap again.
                newCap = (newCap << 1) / 3;
            }
            for (; calc(newCap, idx) < cap; newCap++) ;
            return newCap;
        }
        return cap;
    }

    /**
     * 计算 newCap 经过 idx 次 1.5 倍扩容后的容量
     */
    private static int calc(int newCap, int idx) {
        for (; idx > 0; idx--) {
            newCap += newCap >> 1;
        }
        return newCap;
    }

    /**
     * 获取指定类型集合的实例
     * <pre>
     *     E.g.
     *          ToList.get(ArrayList::new)...
     * </pre>
     *
     * @param supplier 集合提供方
     * @param <E>      未知类型
     * @return {@link ToList} 实例
     */
    public static <E> ToList<E> get(Supplier<? extends List<E>> supplier) {
        return new ToList<>(supplier);
    }

    /**
     * 获取初始容量为 initialCapacity 的 ArrayList
     *
     * @param initialCapacity 初始容量
     * @param idx             容量索引
     * @param <E>             未知类型
     * @return {@link ToList} 实例
     */
    public static <E> ToList<E> get(int initialCapacity, int idx) {
        return get(() -> {
            // Zero or a negative value falls back to the default ArrayList, so reduce is only ever
            // given positive capacities.
            if (initialCapacity <= 0) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(reduce(initialCapacity, idx));
            }
        });
    }

    /**
     * 获取初始容量为 initialCapacity 的 ArrayList
     *
     * @param initialCapacity 初始容量
     * @param <E>             未知类型
     * @return {@link ToList} 实例
     */
    public static <E> ToList<E> get(int initialCapacity) {
        return get(initialCapacity, 0);
    }

    /**
     * 获取默认容量的 ArrayList
     *
     * @param <E> 未知类型
     * @return {@link ToList} 实例
     */
    public static <E> ToList<E> get() {
        return get(0, 0);
    }

    /**
     * 实例化结果集
     *
     * @param <T> 未知类型
     * @return 结果集
     */
    @SuppressWarnings("unchecked")
    public <T extends List<?>> T build() {
        return (T) list;
    }

    /**
     * 添加一个集合
     *
     * @param c 集合
     * @return {@link ToList} 实例
     */
    public ToList<E> add(Collection<? extends E> c) {
        list.addAll(c);
        return this;
    }

    /**
     * 添加一个元素
     *
     * @param e   元素
     * @param <EE> 未知类型
     * @return {@link ToList} 实例
     */
    public <EE extends E> ToList<E> add(EE e) {
        list.add(e);
        return this;
    }

    /**
     * 构建指定类型的 Collector
     *
     * @param supplier 提供一个List类型的实例方
     * @param <E>      未知类型
     * @param <R>      List类型
     * @return {@link Collector} 实例
     */
    public static <E, R extends List<E>> Collector<E, ?, R> collector(Supplier<R> supplier) {
        // The combiner appends the right result after the left one, which keeps encounter order
        // when a parallel stream merges partial lists. Each partial list gets its own container
        // from the supplier.
        return Collector.of(supplier, List::add, (left, right) -> {
            left.addAll(right);
            return left;
        });
    }

    /**
     * 构建 ArrayList 的 Collector 工厂
     *
     * @param initialCapacity 初始容量
     * @param idx             容量索引
     * @param <E>             未知类型
     * @return {@link Collector} 实例
     */
    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity, int idx) {
        // The supplier builds a new list for every container the stream asks for, never a shared
        // one.
        return collector(() -> ToList.<E>get(initialCapacity, idx).build());
    }

    /**
     * 构建 ArrayList 的 Collector 工厂
     *
     * @param initialCapacity 初始容量
     * @param <E>             未知类型
     * @return {@link Collector} 实例
     */
    public static <E> Collector<E, ?, List<E>> collector(int initialCapacity) {
        return collector(initialCapacity, 0);
    }

    /**
     * 以指定初始容量收集类型E的List,结果为空则返回一个不可变的 List
     *
     * @param stream          流
     * @param initialCapacity 初始容量
     * @param idx             容量索引
     * @param <E>             未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> explicitCollect(Stream<? extends E> stream, int initialCapacity, int idx) {
        List<E> list = stream.collect(collector(initialCapacity, idx));
        // A non-empty result is the mutable ArrayList. Only an empty result is swapped for the
        // immutable empty list.
        return list.isEmpty() ? Collections.emptyList() : list;
    }

    /**
     * 以指定初始容量收集类型E的List,结果为空则返回一个不可变的 List
     *
     * @param stream          流
     * @param initialCapacity 初始容量
     * @param <E>             未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> explicitCollect(Stream<? extends E> stream, int initialCapacity) {
        return explicitCollect(stream, initialCapacity, 0);
    }

    /**
     * 构建 LinkedList 的 Collector 工厂
     *
     * @param <E> 未知类型
     * @return {@link Collector} 实例
     */
    public static <E> Collector<E, ?, List<E>> collector() {
        // A LinkedList is used here because the final size is unknown, so no capacity has to be
        // guessed.
        return collector(LinkedList::new);
    }

    /**
     * 无影响收集器<br>
     * 收集器最终返回的流为空则返回一个不可变的 List
     *
     * @param stream 流
     * @param extra  结果为空时是否返回可修改的 {@link List}
     * @param <E>    未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> collect(Stream<? extends E> stream, boolean extra) {
        List<E> list = stream.collect(collector());
        // When extra is true, an empty result is still a mutable list. Otherwise callers must not
        // add to it.
        return list.isEmpty() ? (extra ? new LinkedList<>() : Collections.emptyList()) : list;
    }

    /**
     * 无影响收集器<br>
     * 收集器最终返回的流为空则返回一个不可变的 List
     *
     * @param stream 流
     * @param <E>    未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> collect(Stream<? extends E> stream) {
        return collect(stream, false);
    }

    /**
     * 由于原版 {@link java.util.stream.Collectors#toList()} 并不考虑初始容量,<br>
     * 所以该方法创建一个数组,以保证结果移除时大概率减少扩容的次数
     * <p>
     * 但随之而来的是占用,<br>
     * 直到 list 被回收才会被回收.
     *
     * @param stream 流
     * @param extra  额外添加容量
     * @param <E>    未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> collectArray(Stream<? extends E> stream, int extra) {
        // A negative extra is treated as 0.
        int size = Math.max(extra, 0);
        // The stream is first gathered into a LinkedList to learn its size. It is then copied into
        // an ArrayList of exact size, or of size plus extra. For example, 5 elements with extra 3
        // give capacity 8.
        List<E> list = stream.collect(collector());
        if (list.isEmpty()) {
            // An empty stream with extra 0 gives the immutable empty list. With extra above 0 it
            // gives a mutable list with that capacity.
            return size == 0 ? Collections.emptyList() : new ArrayList<>(size);
        }
        if (size == 0) {
            return new ArrayList<>(list);
        }
        List<E> result = new ArrayList<>(size + list.size());
        result.addAll(list);
        return result;
    }

    /**
     * 由于原版 {@link java.util.stream.Collectors#toList()} 并不考虑初始容量,<br>
     * 所以该方法创建一个数组,以保证结果移除时大概率减少扩容的次数
     * <p>
     * 但随之而来的是占用,<br>
     * 直到 list 被回收才会被回收.
     *
     * @param stream 流
     * @param <E>    未知类型
     * @return List&lt;E&gt;
     */
    public static <E> List<E> collectArray(Stream<? extends E> stream) {
        return collectArray(stream, 0);
    }

    /**
     * 将可变参数变成集合<br>
     * E.g.
     * <pre>
     *     void test(Object... args){
     *         List&lt;Object&gt; objList = {@link ToList}.asList(args);
     *         //do something...
     *     }
     * </pre>
     *
     * @param es  元素
     * @param <E> 未知类型
     * @return List&lt;E&gt;
     */
    @SafeVarargs
    public static <E> List<E> asList(E... es) {
        // A null or zero-length array gives the immutable empty list. Otherwise the ArrayList is
        // sized exactly to the element count.
        return es == null || es.length == 0 ? Collections.emptyList() : Arrays.stream(es).collect(collector(es.length));
    }

    /**
     * 将对象包装为集合,若元素本身不是集合或不能转为集合,则返回只包含该元素的集合
     *
     * @param obj 元素
     * @param <E> 未知类型
     * @return List
     */
    @SuppressWarnings("unchecked")
    public static <E> List<E> asList(Object obj) {
        if (obj == null) {
            return Collections.emptyList();
        }
        // The List check must stay ahead of the Collection check. A List is returned as the same
        // instance, not copied, so changes through either reference are seen by both.
        if (obj instanceof List) {
            return (List<E>) obj;
        }
        if (obj instanceof Collection) {
            Collection<E> collections = (Collection<E>) obj;
            // Any other collection is copied in its iteration order. An empty one gives the
            // immutable empty list.
            return collections.isEmpty() ? Collections.emptyList() : ToList.explicitCollect(collections.stream(), collections.size());
        }
        if (obj instanceof CharSequence) {
            // Text is split on commas, and String.split drops trailing empty pieces. For example,
            // "a,b," gives [a, b].
            return ToList.asList((E[]) obj.toString().split(","));
        }
        if (obj.getClass().isArray()) {
            int len;
            // Array.get boxes primitive elements, so an int[] yields Integer elements.
            if ((len = Array.getLength(obj)) == 0) {
                return Collections.emptyList();
            }
            List<E> result = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                result.add((E) Array.get(obj, i));
            }

            return result;
        }
        // Any other object is wrapped as the single element of a mutable ArrayList.
        return ToList.<E>get().add((E) obj).build();
    }

    /**
     * 使用收集容器收集元素
     *
     * @param runner   收集行为
     * @param supplier 收集容器
     * @param <E>      未知类型
     * @return {@link List}
     */
    public static <E> List<E> collect(ActionRunner<E> runner, Supplier<? extends List<E>> supplier) {
        final List<E> list = supplier.get();
        // The cast fixes the method reference's target type as Consumer, so list::add receives
        // each element the runner emits.
        runner.accept((Consumer<E>) list::add);
        return list;
    }

    /**
     * 轻量收集元素
     *
     * @param runner     收集行为
     * @param concurrent 是否为线程安全集合
     * @param <E>        未知类型
     * @return {@link List}
     */
    public static <E> List<E> collect(ActionRunner<E> runner, boolean concurrent) {
        // CopyOnWriteArrayList is chosen for concurrent use because the runner may call add from
        // several threads. Otherwise a plain LinkedList is used.
        return collect(runner, concurrent ? CopyOnWriteArrayList::new : LinkedList::new);
    }

    /**
     * 轻量收集元素
     *
     * @param runner 收集行为
     * @param <E>    未知类型
     * @return {@link List}
     */
    public static <E> List<E> collect(ActionRunner<E> runner) {
        return collect(runner, false);
    }

    /**
     * @param sources  输入的任务
     * @param executor 使用自定义的执行器
     * @param <E>      返回的数据类型
     * @return 结果
     */
    public static <E> List<E> collect(Collection<Supplier<? extends E>> sources, Executor executor) {
        if (NullHelp.isEmpty(sources)) {
            return Collections.emptyList();
        }

        // The list is presized to the number of sources. Each result the runner hands back is
        // appended to it.
        List<E> list = new ArrayList<>(sources.size());
        Runner.run(sources, (e, f) -> list.add(e), executor);
        return list;
    }

    /**
     * @param sources 输入的任务
     * @param <E>     返回的数据类型
     * @return 结果
     */
    public static <E> List<E> collect(Collection<Supplier<? extends E>> sources) {
        return collect(sources, null);
    }

    /**
     * 用TopN的方式收集数据，有效去除多余的对象
     *
     * @param runner     数据收集器
     * @param n          个数
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param concurrent 此方法是否支持并发
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> List<E> topN(ActionRunner<E> runner, int n, Predicate<? super E> filter, Comparator<? super E> comparator, boolean concurrent) {
        // Every element is keyed by the same function, and only the first value of the resulting
        // map is read. An empty map gives the immutable empty list.
        Map<Integer, List<E>> map = ToMap.topN(runner, e -> new ILTag<>(n, 1), filter, comparator, concurrent);
        return map.isEmpty() ? Collections.emptyList() : map.values().iterator().next();
    }

    /**
     * 用TopN的方式收集数据，有效去除多余的对象
     *
     * @param runner     数据收集器
     * @param n          个数
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> List<E> topN(ActionRunner<E> runner, int n, Predicate<? super E> filter, Comparator<? super E> comparator) {
        return topN(runner, n, filter, comparator, false);
    }

    /**
     * 用TopN的方式收集数据，有效去除多余的对象
     *
     * @param supplier   数据提供者
     * @param n          个数
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> List<E> topN(Supplier<? extends E> supplier, int n, Predicate<? super E> filter, Comparator<? super E> comparator) {
        // Overloads taking a supplier or a collection always pass concurrent as false.
        return topN(Runner.runner(supplier), n, filter, comparator, false);
    }

    /**
     * 用TopN的方式收集数据，有效去除多余的对象
     *
     * @param dataset    数据集
     * @param n          个数
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> List<E> topN(Collection<? extends E> dataset, int n, Predicate<? super E> filter, Comparator<? super E> comparator) {
        return topN(Runner.runner(dataset), n, filter, comparator, false);
    }

    /**
     * 提取第一个数据
     *
     * @param runner     数据收集器
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param concurrent 此方法是否支持并发
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> E topOne(ActionRunner<E> runner, Predicate<? super E> filter, Comparator<? super E> comparator, boolean concurrent) {
        List<E> list = topN(runner, 1, filter, comparator, concurrent);
        // The result is null when nothing passes the filter, so a null return does not by itself
        // show which case occurred.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 提取第一个数据
     *
     * @param runner     数据收集器
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> E topOne(ActionRunner<E> runner, Predicate<? super E> filter, Comparator<? super E> comparator) {
        return topOne(runner, filter, comparator, false);
    }

    /**
     * 提取第一个数据
     *
     * @param supplier   数据提供者
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> E topOne(Supplier<? extends E> supplier, Predicate<? super E> filter, Comparator<? super E> comparator) {
        return topOne(Runner.runner(supplier), filter, comparator, false);
    }

    /**
     * 提取第一个数据
     *
     * @param dataset    数据集
     * @param filter     数据过滤器
     * @param comparator 比较器
     * @param <E>        泛型
     * @return 结果
     */
    public static <E> E topOne(Collection<? extends E> dataset, Predicate<? super E> filter, Comparator<? super E> comparator) {
        return topOne(Runner.runner(dataset), filter, comparator, false);
    }

    /**
     * 用ToMap的方式处理后只提取第一个数据
     *
     * @param runner     数据收集器
     * @param filter     数据过滤器
     * @param merger     merge方式
     * @param mapper     转换为对象的方式
     * @param concurrent 此方法是否支持并发
     * @param <E>        原始数据类型
     * @param <R>        结果数据类型
     * @return 结果
     */
    public static <E, R> R merge(ActionRunner<E> runner, Predicate<? super E> filter, BinaryOperator<E> merger, Function<ILTag<? extends E>, ? extends R> mapper, boolean concurrent) {
        // Every element gets key 1, so only the first value of the map is taken as the result. If
        // the map is empty, the result is null.
        Map<Integer, ? extends R> map = ToMap.merge(runner, e -> 1, filter, merger, mapper, concurrent);
        return map.isEmpty() ? null : map.values().iterator().next();
    }

    /**
     * 用ToMap的方式处理后只提取第一个数据
     *
     * @param runner 数据收集器
     * @param filter 数据过滤器
     * @param merger merge方式
     * @param mapper 转换为对象的方式
     * @param <E>    原始数据类型
     * @param <R>    结果数据类型
     * @return 结果
     */
    public static <E, R> R merge(ActionRunner<E> runner, Predicate<? super E> filter, BinaryOperator<E> merger, Function<ILTag<? extends E>, ? extends R> mapper) {
        return merge(runner, filter, merger, mapper, false);
    }

    /**
     * 用ToMap的方式处理后只提取第一个数据
     *
     * @param supplier 数据提供者
     * @param filter   数据过滤器
     * @param merger   merge方式
     * @param mapper   转换为对象的方式
     * @param <E>      原始数据类型
     * @param <R>      结果数据类型
     * @return 结果
     */
    public static <E, R> R merge(Supplier<? extends E> supplier, Predicate<? super E> filter, BinaryOperator<E> merger, Function<ILTag<? extends E>, ? extends R> mapper) {
        return merge(Runner.runner(supplier), filter, merger, mapper, false);
    }

    /**
     * 用ToMap的方式处理后只提取第一个数据
     *
     * @param dataset 数据集
     * @param filter  数据过滤器
     * @param merger  merge方式
     * @param mapper  转换为对象的方式
     * @param <E>     原始数据类型
     * @param <R>     结果数据类型
     * @return 结果
     */
    public static <E, R> R merge(Collection<? extends E> dataset, Predicate<? super E> filter, BinaryOperator<E> merger, Function<ILTag<? extends E>, ? extends R> mapper) {
        return merge(Runner.runner(dataset), filter, merger, mapper, false);
    }
}
