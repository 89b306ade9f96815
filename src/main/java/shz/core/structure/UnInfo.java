/*
 * Sorts a new and an old record list into insert, update and delete lists, matching records by the
 * key tuple that the classifier functions produce. A `Uniquer` over the old list finds, for each
 * distinct new record, the old record with the same keys. A match copies the old id onto the new
 * record through `idSetter` and files the new record as an update; a new record without a match is
 * an insert. Old records whose keys appear in no new record become deletes.
 */
package shz.core.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import shz.core.NullHelp;
import shz.core.ToList;

/**
 * 增删改模型
 */
public final class UnInfo<E> {

	/**
	 * Starts as `Collections.emptyList()`, which is immutable; only the branch where both lists
	 * are non-empty swaps in mutable `ArrayList`s.
	 */
	private List<E> insert = Collections.emptyList();
	private List<E> update = Collections.emptyList();
	private List<E> delete = Collections.emptyList();

	/**
	 * 构建增删改模型
	 *
	 * @param newDataset  新数据集
	 * @param oldDataset  老数据集
	 * @param idGetter    id获取器
	 * @param idSetter    id设置器
	 * @param classifiers 分类函数
	 * @param <E>         元素类型
	 * @param <ID>        id类型
	 * @return 增删改模型
	 */
	@SafeVarargs
	public static <E, ID> UnInfo<E> of(
			List<? extends E> newDataset,
			List<? extends E> oldDataset,
			Function<? super E, ? extends ID> idGetter,
			BiConsumer<? super E, ? super ID> idSetter,
			Function<? super E, ?>... classifiers) {
		UnInfo<E> unInfo = new UnInfo<>();
		// With no new data, every old record is deleted as is, without removing duplicates.
		if (NullHelp.isEmpty(newDataset)) {
			if (NullHelp.nonEmpty(oldDataset)) {
				unInfo.delete = ToList.explicitCollect(oldDataset.stream(), oldDataset.size());
			}
			return unInfo;
		} else if (NullHelp.isEmpty(oldDataset)) {
			if (NullHelp.nonEmpty(newDataset)) {
				Uniquer<E> newDatasetUniquer = Uniquer.normal(classifiers);
				// With no old data, new records are inserted, and only the first record per key
				// tuple is kept.
				unInfo.insert = ToList.explicitCollect(newDataset.stream().filter(newDatasetUniquer::putIfAbsent), newDataset.size());
			}
			return unInfo;
		}

		unInfo.insert = new ArrayList<>();
		unInfo.update = new ArrayList<>();
		unInfo.delete = new ArrayList<>();

		Uniquer<E> oldDatasetUniquer = Uniquer.normal(classifiers);
		Uniquer<E> newDatasetUniquer = Uniquer.normal(classifiers);
		// For duplicate keys in the old list, the first old record wins, so its id is the one
		// copied onto updates.
		oldDataset.forEach(oldDatasetUniquer::putIfAbsent);

		newDataset.stream()
				.filter(newDatasetUniquer::putIfAbsent)
				.forEach(s -> {
					E e = oldDatasetUniquer.get(s);
					if (e == null) {
						unInfo.insert.add(s);
					} else {
						idSetter.accept(s, idGetter.apply(e));
						unInfo.update.add(s);
					}
				});
		// An old record is deleted only if no new record shares its keys; every old duplicate of
		// an unmatched key is deleted.
		oldDataset.stream()
				.filter(e -> !newDatasetUniquer.contains(e))
				.forEach(unInfo.delete::add);

		return unInfo;
	}

	public List<E> getInsert() {
		return insert;
	}

	public void setInsert(List<E> insert) {
		this.insert = insert;
	}

	public List<E> getUpdate() {
		return update;
	}

	public void setUpdate(List<E> update) {
		this.update = update;
	}

	public List<E> getDelete() {
		return delete;
	}

	public void setDelete(List<E> delete) {
		this.delete = delete;
	}

	@Override
	public String toString() {
		return "UnInfo{" +
				"insert=" + insert +
				", update=" + update +
				", delete=" + delete +
				'}';
	}
}
