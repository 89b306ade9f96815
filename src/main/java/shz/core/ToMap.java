/*
 * Builds and fills maps. A fluent builder wraps one map made by a supplier, and the static
 * collector and collect methods turn streams into maps, merging values even when they are null and
 * sizing capacity through reduce. getSimple and getDeep read an object's fields by reflection into
 * flat maps whose nested keys are joined with dots. groupDeep turns such dotted keys back into
 * nested maps, and mergeGroup folds matching nested maps in a list together. topN, topOne and
 * merge drain an ActionRunner through a consumer, keeping per-group state in a HashMap (locked on
 * that map when concurrent is true), and build the result map afterwards; empty results are often
 * the unmodifiable Collections.emptyMap().
 */
package shz.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import shz.core.function.ActionRunner;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;
import shz.core.tag.ixx.ILTag;
import shz.core.type.TypeHelp;

/**
 * Instances hold one map and offer chained put calls; build hands back that same map, so puts made
 * on the builder after build still change the returned map.
 */
public final class ToMap<K, V> {
    /**
     * Created once by the supplier in the constructor and never replaced; it is the object build
     * returns.
     */
    private final Map<K, V> map;

    /**
     * Upper bound for the power-of-two rounding in reduce, the largest power of two an int can
     * hold (2^30).
     */
    private static final int MAX = 1 << 30;

    /**
     * Calls the supplier exactly once; if the supplier returns null, every later put throws
     * NullPointerException.
     */
    private ToMap(Supplier<? extends Map<K, V>> supplier) {
        this.map = supplier.get();
    }

    /**
     * Turns an expected entry count into an initial capacity for maps built with load factor 1.
     * With idx <= 0, or cap 1, it is cap / 0.75 rounded up, e.g. 10 gives 14. Otherwise cap is
     * rounded up to a power of two and halved idx times (never below 1) before dividing: cap 10,
     * idx 1 gives 16, then 8, then 11. Every caller here passes cap > 0.
     */
    static int reduce(int cap, int idx) {
        if (idx <= 0 || cap == 1) {
            return (int) Math.ceil(cap / 0.75F);
        }
        // Smears the highest set bit of cap - 1 into all lower bits, so n + 1 is the smallest
        // power of two >= cap; e.g. 9 becomes 15, then 16.
        int n = cap - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        // Clamped at MAX so the rounding stays within int range.
        n = (n >= MAX) ? MAX : n + 1;
        // The post-decrement runs the shift at most idx times; the n >= 2 check stops at 1 so n
        // never shifts down to 0.
        while ((idx-- > 0) && n >= 2) {
            n >>>= 1;
        }
        return (int) Math.ceil(n / 0.75F);
    }

    /**
     * The supplier runs immediately, not when build is called.
     */
    public static <K, V> ToMap<K, V> get(Supplier<? extends Map<K, V>> supplier) {
        return new ToMap<>(supplier);
    }

    /**
     * dummy selects LinkedHashMap (insertion-ordered iteration) over HashMap. A non-positive
     * initialCapacity uses the default constructors; otherwise capacity comes from reduce with
     * load factor 1, so the map holds at least that many entries before resizing.
     */
    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx, boolean dummy) {
        return get(() -> {
            if (initialCapacity <= 0) {
                return dummy ? new LinkedHashMap<>() : new HashMap<>();
            }
            return dummy ? new LinkedHashMap<>(reduce(initialCapacity, idx), 1F) : new HashMap<>(reduce(initialCapacity, idx), 1F);
        });
    }

    public static <K, V> ToMap<K, V> get(int initialCapacity, int idx) {
        return get(initialCapacity, idx, false);
    }

    /**
     * idx 0 means plain cap / 0.75 sizing.
     */
    public static <K, V> ToMap<K, V> get(int initialCapacity) {
        return get(initialCapacity, 0, false);
    }

    /**
     * Capacity 0 falls through to the default HashMap constructor.
     */
    public static <K, V> ToMap<K, V> get() {
        return get(0, 0, false);
    }

    /**
     * Unchecked cast: T is chosen by the caller, so naming the wrong map type only fails with
     * ClassCastException where the result is used.
     */
    public <T extends Map<?, ?>> T build() {
        return (T) map;
    }

    /**
     * Entries of m overwrite existing entries with equal keys; returning this allows chains such
     * as get(1).put(k, v).build().
     */
    public ToMap<K, V> put(Map<? extends K, ? extends V> m) {
        map.putAll(m);
        return this;
    }

    public <KK extends K, VV extends V> ToMap<K, V> put(KK k, VV v) {
        map.put(k, v);
        return this;
    }

    /**
     * Builds a Collector like Collectors.toMap but with its own rule for repeated keys: merge, not
     * Map.merge, decides, so null values are stored instead of rejected. The combiner folds m2
     * into m1 with the same rule and keeps m1, so in parallel streams the right-hand partial
     * result counts as the newer value. No finisher is given, so the accumulated map itself is the
     * result.
     */
    public static <E, K, V, M extends Map<K, V>> Collector<E, ?, M> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            BinaryOperator<V> mergeFunction,
            Supplier<M> mapSupplier
    ) {
        return Collector.of(
                mapSupplier,
                (map, element) -> merge(keyMapper.apply(element), valueMapper.apply(element), map, mergeFunction),
                (m1, m2) -> {
                    for (Map.Entry<K, V> e : m2.entrySet()) {
                        merge(e.getKey(), e.getValue(), m1, mergeFunction);
                    }
                    return m1;
                }
        );
    }

    /**
     * An absent key and a key mapped to null both take the plain put, so mergeFunction only ever
     * sees a non-null old value; the new value may still be null.
     */
    private static <K, V, M extends Map<K, V>> void merge(K key, V value, M map, BinaryOperator<V> mergeFunction) {
        V oldValue;
        if ((oldValue = map.get(key)) == null) {
            map.put(key, value);
        } else {
            map.put(key, mergeFunction.apply(oldValue, value));
        }
    }

    /**
     * Default rule keeps the last non-null value: values a, null, b for one key give a, then a
     * again (null ignored), then b. A null arriving first is stored directly and replaced by the
     * next non-null value.
     */
    public static <E, K, V, M extends Map<K, V>> Collector<E, ?, M> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            Supplier<M> mapSupplier
    ) {
        return collector(keyMapper, valueMapper, (oldValue, newValue) -> newValue == null ? oldValue : newValue, mapSupplier);
    }

    /**
     * Each container comes from a new get(...).build() call, so parallel partial results never
     * share a map.
     */
    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int idx, boolean dummy) {
        return collector(keyMapper, valueMapper, () -> get(initialCapacity, idx, dummy).build());
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int idx) {
        return collector(keyMapper, valueMapper, initialCapacity, idx, false);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity) {
        return collector(keyMapper, valueMapper, initialCapacity, 0, false);
    }

    /**
     * An empty result becomes the unmodifiable Collections.emptyMap(), so callers must not add to
     * it; a non-empty result is the mutable map the collector built.
     */
    public static <E, K, V> Map<K, V> explicitCollect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity, int idx, boolean dummy
    ) {
        final Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, initialCapacity, idx, dummy));
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    public static <E, K, V> Map<K, V> explicitCollect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            int initialCapacity
    ) {
        return explicitCollect(stream, keyMapper, valueMapper, initialCapacity, 0, false);
    }

    /**
     * dummy picks LinkedHashMap::new, keeping keys in first-insertion order; default sizing is
     * used because the count is unknown.
     */
    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper, boolean dummy) {
        return collector(keyMapper, valueMapper, dummy ? LinkedHashMap::new : HashMap::new);
    }

    public static <E, K, V> Collector<E, ?, Map<K, V>> collector(
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper) {
        return collector(keyMapper, valueMapper, false);
    }

    /**
     * Collects into default-sized maps, then makes room for extra more entries, with negative
     * extra counting as 0. An empty stream gives emptyMap(), or a new empty map sized for extra if
     * extra > 0. Otherwise the map is kept when reduce(size, 0) is at least reduce(size + extra,
     * 1), and copied into a map sized reduce(size + extra, 0) if not.
     */
    public static <E, K, V> Map<K, V> collect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper,
            boolean dummy, int extra
    ) {
        final int size = Math.max(extra, 0);
        final Map<K, V> map = stream.collect(collector(keyMapper, valueMapper, dummy));
        if (map.isEmpty()) {
            return size == 0 ? Collections.emptyMap() : ToMap.<K, V>get(size, 0, dummy).build();
        }
        if (size == 0) {
            return map;
        }
        // Example: with 10 entries and extra 2, oldCap is 14; newCap rounds 12 up to 16, halves it
        // to 8 and gives 11, so the map is kept. With extra 20, 30 rounds to 32, halves to 16 and
        // gives 22 > 14, so entries move to a map of capacity 40.
        final int oldCap = reduce(map.size(), 0), newCap;
        if (oldCap >= (newCap = reduce(size + map.size(), 1))) {
            return map;
        }
        // The copy keeps the map type dummy chose, so a LinkedHashMap result still iterates in
        // collection order.
        final Map<K, V> res = dummy ? new LinkedHashMap<>(reduce(size + map.size(), 0), 1F) : new HashMap<>(reduce(size + map.size(), 0), 1F);
        res.putAll(map);
        return res;
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper, boolean dummy
    ) {
        return collect(stream, keyMapper, valueMapper, dummy, 0);
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper, int extra
    ) {
        return collect(stream, keyMapper, valueMapper, false, extra);
    }

    public static <E, K, V> Map<K, V> collect(
            Stream<? extends E> stream,
            Function<? super E, ? extends K> keyMapper,
            Function<? super E, ? extends V> valueMapper) {
        return collect(stream, keyMapper, valueMapper, false, 0);
    }

    /**
     * Groups the list into nested maps and keeps one element per innermost key. classifiers[0]
     * gives the outermost key and classifier the innermost, because the loop wraps from the last
     * classifier outward: unique(list, byId, byType) yields Map<type, Map<id, E>>.
     * Collectors.groupingBy throws NullPointerException on a null key, so no classifier may return
     * null.
     */
    @SafeVarargs
    public static <E, M extends Map<?, ?>> M unique(
            List<? extends E> list,
            Function<? super E, ?> classifier,
            Function<? super E, ?>... classifiers
    ) {
        if (NullHelp.isEmpty(list)) {
            return (M) Collections.emptyMap();
        }
        // reducing with identity null and (a, b) -> b ends with the last element of each group in
        // stream order.
        Collector<? super E, ?, ? extends Map<?, ?>> collector = Collectors.groupingBy(classifier, Collectors.reducing(null, (a, b) -> b));
        for (int i = classifiers.length - 1; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        return (M) list.stream().collect(collector);
    }

    /**
     * Same nesting as unique, but lastMapper converts each element first, so the innermost value
     * is the mapped last element, which may be null.
     */
    @SafeVarargs
    public static <E, M extends Map<?, ?>> M uniqueMapper(
            List<? extends E> list,
            Function<? super E, ?> lastMapper,
            Function<? super E, ?> classifier,
            Function<? super E, ?>... classifiers
    ) {
        if (NullHelp.isEmpty(list)) {
            return (M) Collections.emptyMap();
        }
        Collector<? super E, ?, ? extends Map<?, ?>> collector = Collectors.groupingBy(classifier, Collectors.mapping(lastMapper, Collectors.reducing(null, (a, b) -> b)));
        for (int i = classifiers.length - 1; i >= 0; i--) {
            collector = Collectors.groupingBy(classifiers[i], collector);
        }
        return (M) list.stream().collect(collector);
    }

    /**
     * Reads one level of the object's fields as AccessibleHelp.fields lists them; a null filter
     * keeps every field. Without mapField, a Map is returned itself when non-empty, Collection,
     * array and TypeHelp.likeCommon values give an empty map, and other objects map each field
     * name to its value. With mapField, whole values sit under that key or field keys get it as
     * prefix: mapField user and field name give user.name.
     */
    public static Map<String, ?> getSimple(Object obj, Predicate<Field> filter, String mapField) {
        if (obj == null) {
            return Collections.emptyMap();
        }
        Class<?> cls;
        if (NullHelp.isEmpty(mapField)) {
            if (Map.class.isAssignableFrom(cls = obj.getClass())) {
                return castMap(obj);
            }
            if (Collection.class.isAssignableFrom(cls) || cls.isArray() || TypeHelp.likeCommon(cls)) {
                return Collections.emptyMap();
            }
            List<Field> fields = AccessibleHelp.fields(cls);
            // Sized for every field even when the filter drops some, so the map does not resize
            // while filling.
            Map<String, Object> map = ToMap.<String, Object>get(fields.size()).build();
            fields.forEach(field -> {
                if (filter != null && !filter.test(field)) {
                    return;
                }
                map.put(field.getName(), AccessibleHelp.getField(field, obj));
            });
            return map.isEmpty() ? Collections.emptyMap() : map;
        }
        if (Map.class.isAssignableFrom(cls = obj.getClass())) {
            Map<String, ?> map = castMap(obj);
            if (map.isEmpty()) {
                return Collections.emptyMap();
            }
            // A non-empty map is nested whole under mapField rather than flattened; an empty one
            // yields emptyMap().
            return ToMap.<String, Object>get(1).put(mapField, map).build();
        }
        if (Collection.class.isAssignableFrom(cls) || cls.isArray() || TypeHelp.likeCommon(cls)) {
            // Collections, arrays and likeCommon values are not split into fields; they are stored
            // whole under mapField.
            return ToMap.<String, Object>get(1).put(mapField, obj).build();
        }
        List<Field> fields = AccessibleHelp.fields(cls);
        Map<String, Object> map = ToMap.<String, Object>get(fields.size()).build();
        fields.forEach(field -> {
            if (filter != null && !filter.test(field)) {
                return;
            }
            map.put(mapField + "." + field.getName(), AccessibleHelp.getField(field, obj));
        });
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    /**
     * Callers only pass objects already known to be Maps; the cast to Map<String, ?> is unchecked,
     * so keys are not checked to be strings. A non-empty map is returned as the same instance, not
     * a copy.
     */
    private static Map<String, ?> castMap(Object obj) {
        if (obj == null) {
            return Collections.emptyMap();
        }
        try {
            Map<?, ?> objMap = (Map<?, ?>) obj;
            if (!objMap.isEmpty()) {
                return (Map<String, ?>) objMap;
            }
            return Collections.emptyMap();
        } catch (final Exception ignored) {
            return Collections.emptyMap();
        }
    }

    /**
     * The default filter skips static fields, so only instance state is read.
     */
    public static Map<String, ?> getSimple(Object obj) {
        return getSimple(obj, f -> !Modifier.isStatic(f.getModifiers()), null);
    }

    /**
     * Like getSimple but recursive: each non-leaf field value is broken into its own fields, with
     * keys joined by dots along the path. Leaves are Map, Collection, array and likeCommon values,
     * stored whole. maxLevel <= 0 means no depth limit; with maxLevel 1 and no mapField, keys like
     * a.b are kept but a.b.c are dropped.
     */
    public static Map<String, ?> getDeep(Object obj, Predicate<Field> filter, String mapField, int maxLevel) {
        if (obj == null) {
            return Collections.emptyMap();
        }
        Class<?> cls;
        final Map<String, Object> map;
        if (NullHelp.isEmpty(mapField)) {
            if (Map.class.isAssignableFrom(cls = obj.getClass())) {
                return castMap(obj);
            }
            if (Collection.class.isAssignableFrom(cls) || cls.isArray() || TypeHelp.likeCommon(cls)) {
                return Collections.emptyMap();
            }
            map = new HashMap<>();
            AccessibleHelp.fields(cls).forEach(field -> {
                if (filter != null && !filter.test(field)) {
                    return;
                }
                getDeep0(map, AccessibleHelp.getField(field, obj), filter, field.getName(), maxLevel, 0);
            });
        } else {
            map = new HashMap<>();
            // With mapField the object itself is the root, so its fields get keys mapField.field
            // at nested 1, one level deeper than in the other branch.
            getDeep0(map, obj, filter, mapField, maxLevel, 0);
        }
        return map.isEmpty() ? Collections.emptyMap() : map;
    }

    /**
     * Writes entries for obj under the path mapField into the shared map. Values NullHelp.isEmpty
     * reports empty produce no key, and neither do values deeper than a positive maxLevel. Leaf
     * values are stored whole; other objects recurse into each field the filter accepts, with
     * nested + 1.
     */
    private static void getDeep0(Map<String, Object> map, Object obj, Predicate<Field> filter, String mapField, int maxLevel, int nested) {
        if ((maxLevel > 0 && nested > maxLevel) || NullHelp.isEmpty(obj)) {
            return;
        }
        Class<?> cls;
        if (Map.class.isAssignableFrom(cls = obj.getClass()) || Collection.class.isAssignableFrom(cls) || cls.isArray() || TypeHelp.likeCommon(cls)) {
            map.put(mapField, obj);
        } else {
            AccessibleHelp.fields(cls).forEach(field -> {
                if (filter != null && !filter.test(field)) {
                    return;
                }
                getDeep0(map, AccessibleHelp.getField(field, obj), filter, mapField + "." + field.getName(), maxLevel, nested + 1);
            });
        }
    }

    public static Map<String, ?> getDeep(Object obj) {
        return getDeep(obj, f -> !Modifier.isStatic(f.getModifiers()), null, 0);
    }

    /**
     * Reverses the dotted flattening of getDeep: a.b.c = v becomes {a={b={c=v}}}, and keys without
     * a dot stay at the top. The top map is a HashMap while nested maps are LinkedHashMaps, so
     * only inner levels keep the input order.
     */
    public static Map<String, ?> groupDeep(Map<String, ?> deepMap) {
        if (NullHelp.isEmpty(deepMap)) {
            return Collections.emptyMap();
        }
        Map<String, Object> result = new HashMap<>();
        deepMap.forEach((k, v) -> groupDeep0(result, k, v));
        return result;
    }

    /**
     * Splits at the first dot and recurses on the remainder inside the map stored under the
     * prefix, creating that map on first use. The prefix entry must be absent or a map: a non-map
     * value already stored under a makes a later a.b fail the cast with ClassCastException.
     */
    private static void groupDeep0(Map<String, Object> result, String key, Object value) {
        int idx = key.indexOf(".");
        if (idx == -1) {
            result.put(key, value);
            return;
        }
        String prefix = key.substring(0, idx);
        Map<String, Object> data = (Map<String, Object>) result.get(prefix);
        if (data == null) {
            data = new LinkedHashMap<>();
            result.put(prefix, data);
        }
        groupDeep0(data, key.substring(idx + 1), value);
    }

    /**
     * Each deep map is regrouped with groupDeep, and the collected list is sized for the input
     * count.
     */
    public static List<Map<String, ?>> groupDeep(List<Map<String, ?>> deepMaps) {
        if (NullHelp.isEmpty(deepMaps)) {
            return Collections.emptyList();
        }
        return ToList.explicitCollect(deepMaps.stream().map(ToMap::groupDeep), deepMaps.size());
    }

    /**
     * Collapses maps that equals treats as the same record, folding each later match into the
     * first one with merge, so their nested map values pile up into lists. Example: {id=1,
     * item={n=x}} and {id=1, item={n=y}} become {id=1, item=[{n=x}, {n=y}]}. The list is changed
     * in place through clear and addAll and returned, so it must be mutable; an empty input gives
     * emptyList().
     */
    public static List<Map<String, ?>> mergeGroup(List<Map<String, ?>> groupMaps) {
        if (NullHelp.isEmpty(groupMaps)) {
            return Collections.emptyList();
        }

        final int size = groupMaps.size();
        Set<Integer> removed = new HashSet<>();
        Map<String, ?> one, other;
        for (int i = 0; i < size; i++) {
            // Skips indices already folded into an earlier map; the following check ends the loop
            // if skipping ran past the end.
            while (removed.contains(i)) {
                i++;
            }
            if (i >= size) {
                break;
            }
            one = groupMaps.get(i);

            // Each later map equal to one is merged into it and its index recorded as removed.
            for (int j = i + 1; j < size; j++) {
                if (equals(one, other = groupMaps.get(j))) {
                    merge((Map<String, Object>) one, other);
                    removed.add(j);
                }
            }
        }

        if (!removed.isEmpty()) {
            // Rebuilds the list without removed indices, keeping the survivors in their original
            // order.
            List<Map<String, ?>> temp = new ArrayList<>(size - removed.size());
            for (int i = 0; i < size; i++) {
                if (!removed.contains(i)) {
                    temp.add(groupMaps.get(i));
                }
            }
            groupMaps.clear();
            groupMaps.addAll(temp);
            // Nested lists are revisited only when this level removed something; each List value
            // is cast to a list of maps for the recursive call.
            groupMaps.forEach(map -> map.values().stream().filter(value -> value instanceof List)
                    .forEach(value -> mergeGroup((List<Map<String, ?>>) value)));
        }
        return groupMaps;
    }

    /**
     * Compares only plain values: a key whose value in one is a Map or List, or whose value in
     * other is a Map, is ignored, so records differing only in nested data count as equal. Only
     * keys of one are walked, so extra keys in other are not compared, and a key missing from
     * other matches only a null in one.
     */
    private static boolean equals(Map<String, ?> one, Map<String, ?> other) {
        if (one.isEmpty() && other.isEmpty()) {
            return true;
        }
        if (one.isEmpty() || other.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, ?> entry : one.entrySet()) {
            Object oneValue = entry.getValue();
            if (oneValue instanceof Map || oneValue instanceof List) {
                continue;
            }
            Object otherValue = other.get(entry.getKey());
            if (otherValue instanceof Map) {
                continue;
            }
            if ((oneValue == null && otherValue == null) || (oneValue != null && oneValue.equals(otherValue))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * For each key of one whose value in other is a Map: a Map in one becomes the list [oneMap,
     * otherMap], an existing List gets otherMap appended, and any other value is replaced by
     * otherMap. Keys with non-map values in other are left untouched; one is changed in place
     * through entry.setValue.
     */
    private static void merge(Map<String, Object> one, Map<String, ?> other) {
        for (Map.Entry<String, Object> entry : one.entrySet()) {
            Object otherValue = other.get(entry.getKey());
            if (!(otherValue instanceof Map)) {
                continue;
            }
            Object oneValue = entry.getValue();
            if (oneValue instanceof Map) {
                List<Object> list = new ArrayList<>();
                list.add(oneValue);
                list.add(otherValue);
                entry.setValue(list);
            } else if (oneValue instanceof List) {
                ((List<Object>) oneValue).add(otherValue);
            } else {
                entry.setValue(otherValue);
            }
        }
    }

    /**
     * Keeps, per group, a bounded queue ordered by comparator; the ILTag that group returns
     * supplies the key (data) and the bound (tag). Elements arrive through the consumer handed to
     * runner, and nulls and elements the filter rejects are dropped. The result is built after
     * runner.accept returns, each queue turned into a list by reverse(); no groups gives
     * emptyMap().
     */
    public static <E, K> Map<K, List<E>> topN(
            ActionRunner<E> runner,
            Function<? super E, ILTag<? extends K>> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator,
            final boolean concurrent
    ) {
        Map<K, RBBSTPQueue<E>> queues = new HashMap<>();
        // One lock on queues guards the map and every queue, for runners that call the consumer
        // from several threads; filter and group run outside the lock and must handle concurrent
        // calls themselves.
        if (concurrent) {
            runner.accept((Consumer<E>) e -> {
                if (e == null || (filter != null && !filter.test(e))) {
                    return;
                }
                ILTag<? extends K> ilTag = group.apply(e);
                synchronized (queues) {
                    RBBSTPQueue<E> queue = queues.computeIfAbsent(ilTag.data, k -> MinPQueue.of(comparator));
                    // Trims a queue above this element's bound, which only happens when elements
                    // of one group carry different tag values.
                    while (queue.size() > ilTag.tag) {
                        queue.poll();
                    }
                    // At the bound the head is replaced only if the comparator orders the new
                    // element before it; below the bound the element is always added.
                    if (queue.size() == ilTag.tag) {
                        if (comparator.compare(e, queue.peek()) < 0) {
                            queue.poll();
                            queue.offer(e);
                        }
                    } else {
                        queue.offer(e);
                    }
                }
            });
        } else {
            // Same steps without the lock; queues is a plain HashMap, so this path needs a runner
            // that calls the consumer from one thread at a time.
            runner.accept((Consumer<E>) e -> {
                if (e == null || (filter != null && !filter.test(e))) {
                    return;
                }
                ILTag<? extends K> ilTag = group.apply(e);
                RBBSTPQueue<E> queue = queues.computeIfAbsent(ilTag.data, k -> MinPQueue.of(comparator));
                while (queue.size() > ilTag.tag) {
                    queue.poll();
                }
                if (queue.size() == ilTag.tag) {
                    if (comparator.compare(e, queue.peek()) < 0) {
                        queue.poll();
                        queue.offer(e);
                    }
                } else {
                    queue.offer(e);
                }
            });
        }
        return explicitCollect(queues.keySet().stream(), Function.identity(), key -> queues.get(key).reverse(), queues.size());
    }

    public static <E, K> Map<K, List<E>> topN(
            ActionRunner<E> runner,
            Function<? super E, ILTag<? extends K>> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        return topN(runner, group, filter, comparator, false);
    }

    public static <E, K> Map<K, List<E>> topN(
            Supplier<? extends E> supplier,
            Function<? super E, ILTag<? extends K>> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        // Runner.runner adapts the supplier to an ActionRunner; the unlocked path is always used.
        return topN(Runner.runner(supplier), group, filter, comparator, false);
    }

    public static <E, K> Map<K, List<E>> topN(
            Collection<? extends E> dataset,
            Function<? super E, ILTag<? extends K>> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        return topN(Runner.runner(dataset), group, filter, comparator, false);
    }

    public static <E, K> Map<K, E> topOne(
            ActionRunner<E> runner,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator,
            final boolean concurrent
    ) {
        // Reuses topN with an ILTag of tag 1 and the group key as data, then unwraps each
        // one-element list with get(0).
        Map<? extends K, List<E>> map = topN(runner, e -> new ILTag<>(1, group.apply(e)), filter, comparator, concurrent);
        return map.isEmpty() ? Collections.emptyMap() : explicitCollect(map.keySet().stream(), Function.identity(), k -> map.get(k).get(0), map.size());
    }

    public static <E, K> Map<K, E> topOne(
            ActionRunner<E> runner,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        return topOne(runner, group, filter, comparator, false);
    }

    public static <E, K> Map<K, E> topOne(
            Supplier<? extends E> supplier,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        return topOne(Runner.runner(supplier), group, filter, comparator, false);
    }

    public static <E, K> Map<K, E> topOne(
            Collection<? extends E> dataset,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            Comparator<? super E> comparator
    ) {
        return topOne(Runner.runner(dataset), group, filter, comparator, false);
    }

    /**
     * Folds each group into one value while counting it: the first element is stored as is with
     * count 1, each later one becomes merger(accumulated, element) and raises the count by one.
     * mapper then receives that ILTag (data and tag) once per key. Example: values 2, 4, 6 with a
     * summing merger give data 12 and tag 3, and a mapper returning data / tag yields 4.
     */
    public static <E, K, R> Map<K, R> merge(
            ActionRunner<E> runner,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            BinaryOperator<E> merger,
            Function<ILTag<? extends E>, ? extends R> mapper,
            final boolean concurrent
    ) {
        Map<K, ILTag<E>> ilTags = new HashMap<>();
        // The lock on ilTags makes lookup, first insert and the merger call one step, so merger
        // runs under the lock while group and filter do not.
        if (concurrent) {
            runner.accept((Consumer<E>) e -> {
                if (e == null || (filter != null && !filter.test(e))) {
                    return;
                }
                K key = group.apply(e);
                synchronized (ilTags) {
                    ILTag<E> ilTag = ilTags.get(key);
                    if (ilTag == null) {
                        ilTag = new ILTag<>();
                        ilTag.setData(e);
                        ilTag.setTag(1);
                        ilTags.put(key, ilTag);
                    } else {
                        ilTag.setData(merger.apply(ilTag.data, e));
                        ilTag.setTag(ilTag.tag + 1);
                    }
                }
            });
        } else {
            // Unlocked path; ilTags is a plain HashMap, so the runner must call the consumer from
            // one thread at a time.
            runner.accept((Consumer<E>) e -> {
                if (e == null || (filter != null && !filter.test(e))) {
                    return;
                }
                K key = group.apply(e);
                ILTag<E> ilTag = ilTags.get(key);
                if (ilTag == null) {
                    ilTag = new ILTag<>();
                    ilTag.setData(e);
                    ilTag.setTag(1);
                    ilTags.put(key, ilTag);
                } else {
                    ilTag.setData(merger.apply(ilTag.data, e));
                    ilTag.setTag(ilTag.tag + 1);
                }
            });
        }
        // No groups gives emptyMap() from explicitCollect; otherwise the result maps each key to
        // what mapper returned.
        return explicitCollect(ilTags.keySet().stream(), Function.identity(), key -> mapper.apply(ilTags.get(key)), ilTags.size());
    }

    public static <E, K, R> Map<K, R> merge(
            ActionRunner<E> runner,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            BinaryOperator<E> merger,
            Function<ILTag<? extends E>, ? extends R> mapper
    ) {
        return merge(runner, group, filter, merger, mapper, false);
    }

    public static <E, K, R> Map<K, R> merge(
            Supplier<? extends E> supplier,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            BinaryOperator<E> merger,
            Function<ILTag<? extends E>, ? extends R> mapper
    ) {
        return merge(Runner.runner(supplier), group, filter, merger, mapper, false);
    }

    public static <E, K, R> Map<K, R> merge(
            Collection<? extends E> dataset,
            Function<? super E, ? extends K> group,
            Predicate<? super E> filter,
            BinaryOperator<E> merger,
            Function<ILTag<? extends E>, ? extends R> mapper
    ) {
        return merge(Runner.runner(dataset), group, filter, merger, mapper, false);
    }
}
