/*
 * Detects duplicates by a tuple of keys, one key from each classifier function. It stores them in
 * nested maps: each classifier except the last adds a map level, and the last key maps to the
 * first element stored with that tuple. With classifiers (name, age), the layout is map{name →
 * {age → element}}. `putIfAbsent` creates levels as needed, while `contains` and `get` walk the
 * same path without creating anything.
 */
package shz.core.structure;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import shz.core.NullHelp;

/**
 * 唯一性检测器
 * <p> null元素不会被加入，也不会被包含
 *
 * @param <E> 实体类
 */
public final class Uniquer<E> {

	private final boolean concurrent;
	private final Function<? super E, ?>[] classifiers;
	private final Map<Object, Object> map;

	@SafeVarargs
	private Uniquer(boolean concurrent, Function<? super E, ?>... classifiers) {
		if (NullHelp.isEmpty(classifiers)) {
			throw new IllegalArgumentException("分类函数不能为空");
		}

		this.concurrent = concurrent;
		this.classifiers = classifiers;
		// The concurrent variant uses `ConcurrentHashMap` at every level; that map type rejects
		// null keys, so there a classifier returning null throws `NullPointerException`.
		this.map = concurrent ? new ConcurrentHashMap<>() : new HashMap<>();
	}

	/**
	 * 构建普通唯一性检测器
	 *
	 * @param classifiers 分类函数
	 * @param <E>         实体类
	 * @return 唯一性检测器
	 */
	@SafeVarargs
	public static <E> Uniquer<E> normal(Function<? super E, ?>... classifiers) {
		return new Uniquer<>(false, classifiers);
	}

	/**
	 * 构建并发唯一性检测器
	 *
	 * @param classifiers 分类函数
	 * @param <E>         实体类
	 * @return 唯一性检测器
	 */
	@SafeVarargs
	public static <E> Uniquer<E> concurrent(Function<? super E, ?>... classifiers) {
		return new Uniquer<>(true, classifiers);
	}

	/**
	 * 若不存在，则加入
	 * <p> 若e为null，直接返回false
	 *
	 * @param e 实体
	 * @return 当元素未重复时返回true，否则false
	 */
	@SuppressWarnings("unchecked")
	public boolean putIfAbsent(E e) {
		if(e == null) {
			return false;
		}

		Map<Object, Object> next = map;
		// With a single classifier, this loop is skipped and the top map holds elements directly.
		for (int i = 0; i < classifiers.length - 1; i++) {
			next = (Map<Object, Object>) next.computeIfAbsent(classifiers[i].apply(e), k -> concurrent ? new ConcurrentHashMap<>() : new HashMap<>());
		}
		Object key = classifiers[classifiers.length - 1].apply(e);
		// Returns true only for the first element with this key tuple; later ones are refused, and
		// the stored element stays the first one.
		return next.putIfAbsent(key, e) == null;
	}

	/**
	 * 是否有包含此元素
	 * @param e 元素
	 * @return 若空，返回false
	 */
	@SuppressWarnings("unchecked")
	public boolean contains(E e) {
		if(e == null) {
			return false;
		}

		Map<Object, Object> next = map;
		for (int i = 0; i < classifiers.length - 1; i++) {
			Object nextMap = next.get(classifiers[i].apply(e));
			// A missing intermediate level means no element with these keys was ever added.
			if (!(nextMap instanceof Map)) {
				return false;
			}
			next = (Map<Object, Object>) nextMap;
		}
		return next.containsKey(classifiers[classifiers.length - 1].apply(e));
	}

	/**
	 * 获取元素
	 * @param e 元素
	 * @return 若空，返回null
	 */
	@SuppressWarnings("unchecked")
	public E get(E e) {
		if(e == null) {
			return null;
		}

		Map<Object, Object> next = map;
		for (int i = 0; i < classifiers.length - 1; i++) {
			Object nextMap = next.get(classifiers[i].apply(e));
			if (!(nextMap instanceof Map)) {
				return null;
			}
			next = (Map<Object, Object>) nextMap;
		}
		// Returns the first stored element with the same key tuple, which may be a different
		// object from `e`.
		Object result = next.get(classifiers[classifiers.length - 1].apply(e));
		return result == null ? null : (E) result;
	}
}
