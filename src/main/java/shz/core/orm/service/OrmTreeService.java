/*
 * Declares tree operations for entities of a self-bounded TreeEntity type: single and batch
 * insert, update, insert-or-update by unique getters, and delete by entities or by ids. It also
 * reads parents, children and completion by tag, with an optional depth. Each default overload
 * forwards with null for the omitted setterFromParent, oldTree or depth; nextChildren passes depth
 * 1 instead.
 */
package shz.core.orm.service;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import shz.core.model.TreeNode;
import shz.core.orm.entity.TreeEntity;
import shz.core.serializable.SerializableGetter;

/**
 * orm树服务
 */
public interface OrmTreeService {

    <T extends TreeEntity<T>> int insertTree(T tree
            , TreeNode.SetterFromParent<T> setterFromParent
            , Consumer<? super T> checker, String name);

    /**
     * Passes a null setterFromParent; the checker and the name go through unchanged.
     */
    default <T extends TreeEntity<T>> int insertTree(T tree
            , Consumer<? super T> checker, String name) {
        return insertTree(tree, null, checker, name);
    }

    <T extends TreeEntity<T>> int[] batchInsertTree(List<T> trees
            , TreeNode.SetterFromParent<T> setterFromParent
            , Consumer<List<T>> checker, String name);

    /**
     * Batch form, where the checker receives the whole list rather than one entity.
     */
    default <T extends TreeEntity<T>> int[] batchInsertTree(List<T> trees
            , Consumer<List<T>> checker, String name) {
        return batchInsertTree(trees, null, checker, name);
    }

    <T extends TreeEntity<T>> int updateTree(T tree
            , T oldTree
            , TreeNode.SetterFromParent<T> setterFromParent
            , Consumer<? super T> checker, String name);

    /**
     * Passes null for both oldTree and setterFromParent.
     */
    default <T extends TreeEntity<T>> int updateTree(T tree
            , Consumer<? super T> checker, String name) {
        return updateTree(tree, null, null, checker, name);
    }

    <T extends TreeEntity<T>> int insertOrUpdateTree(T tree
            , TreeNode.SetterFromParent<T> setterFromParent
            , List<SerializableGetter<T>> uniqueFields);

    /**
     * Passes a null setterFromParent; uniqueFields is forwarded as given.
     */
    default <T extends TreeEntity<T>> int insertOrUpdateTree(T tree
            , List<SerializableGetter<T>> uniqueFields) {
        return insertOrUpdateTree(tree, null, uniqueFields);
    }

    <T extends TreeEntity<T>> int deleteTree(Collection<T> trees);

    <T extends TreeEntity<T>> int deleteTree(Class<T> cls
            , Collection<?> ids);

    <T extends TreeEntity<T>> List<T> parents(Class<T> cls
            , String tag
            , Integer depth);

    default <T extends TreeEntity<T>> List<T> parents(Class<T> cls
            , String tag) {
        // Passes a null depth.
        return parents(cls, tag, null);
    }

    <T extends TreeEntity<T>> List<T> children(Class<T> cls
            , String tag
            , Integer depth);

    default <T extends TreeEntity<T>> List<T> children(Class<T> cls
            , String tag) {
        return children(cls, tag, null);
    }

    /**
     * Differs from children(cls, tag) only by passing depth 1 instead of null.
     */
    default <T extends TreeEntity<T>> List<T> nextChildren(Class<T> cls
            , String tag) {
        return children(cls, tag, 1);
    }

    <T extends TreeEntity<T>> List<T> completion(Class<T> cls
            , Collection<String> tags
            , Integer depth);

    default <T extends TreeEntity<T>> List<T> completion(Class<T> cls
            , Collection<String> tags) {
        // Passes a null depth for the whole tag collection.
        return completion(cls, tags, null);
    }
}
