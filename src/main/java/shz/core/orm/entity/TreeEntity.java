/*
 * Describes a tree node stored flat, with root id, parent id, level, sort value and a
 * dot-separated tag whose segments name each ancestor. group rebuilds a forest from such a list by
 * reading the tags, placing each entity under the node for its tag's prefix and asking a
 * NullMapper for any absent ancestor. tag makes the next sibling tag, lbtCmp orders tags in
 * reverse, and dpTags lists a tag's ancestors from the top down.
 */
package shz.core.orm.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.id.SFIdProducer;
import shz.core.model.TreeNode;
import shz.core.reference.LReference;
import shz.core.structure.StringDigit;

/**
 * 树形实体
 * 注意：默认空结点映射生成的结点Id值为负数
 * @param <T> 子类型自身
 */
public interface TreeEntity<T extends TreeEntity<T>> extends TreeNode<Long, T> {
    Long getRootId();

    void setRootId(Long rootId);

    Long getParentId();

    void setParentId(Long parentId);

    Integer getLevel();

    void setLevel(Integer level);

    /**
     * 树形标签：以 "." 分隔的各级分类标识
     * @return 树形标签
     */
    String getTag();

    /**
     * 参照 {@link #getTag()}
     */
    void setTag(String tag);

    Integer getSort();

    void setSort(Integer sort);

    /**
     * 空结点映射，用于创建组树时缺失的上级结点
     */
    @FunctionalInterface
    interface NullMapper<T extends TreeEntity<T>> {
        /**
         * Builds a placeholder for the missing segment classifier of type cls; parent is null when
         * a root is needed, otherwise it is the already placed parent entity.
         */
        T apply(Class<T> cls, String classifier, T parent);

        static <T extends TreeEntity<T>> NullMapper<T> defaultMapper() {
            // Placeholder ids are the negation of a fresh SFIdProducer value; a root gets parent
            // and root id 0 and level 1, e.g. a parent with id -5, root id 0, level 1 and tag "a"
            // gives, for classifier "b", a child with root id -5, level 2 and tag "a.b".
            return (cls, classifier, parent) -> {
                T tree = AccessibleHelp.newInstance(cls);

                if (parent == null) {
                    tree.setId(-SFIdProducer.DEFAULT.next());
                    tree.setParentId(0L);
                    tree.setLevel(1);
                    tree.setRootId(0L);
                    tree.setTag(classifier);
                    tree.setSort(0);
                } else {
                    tree.setId(-SFIdProducer.DEFAULT.next());
                    tree.setParentId(parent.getId());
                    tree.setLevel(parent.getLevel() + 1);
                    tree.setRootId(parent.getRootId() == 0 ? parent.getId() : parent.getRootId());
                    tree.setTag(parent.getTag() + "." + classifier);
                    tree.setSort(0);
                }
    
                return tree;
            };
        }
    }

    /**
     * 按树形标签组树
     * @see #getTag()
     * @param list 实体数据列表
     * @param nullMapper 空结点映射，用于创建缺失的上级结点（null 表示跳过该实体）
     * @param comparator 排序（null 时按 sort 排序）
     */
    @SuppressWarnings("unchecked")
    static <T extends TreeEntity<T>> List<T> group(List<T> list, NullMapper<T> nullMapper, Comparator<T> comparator) {
        if (NullHelp.isEmpty(list)) return Collections.emptyList();

        // Roots are keyed by their one-segment tag; a later root with the same tag replaces the
        // earlier one's node.
        final Map<String, TreeNode.MapTreeNode<String, T>> rootMap = new LinkedHashMap<>();
        // Entities with dotted tags wait here, grouped by segment count, each with its split tag.
        final Map<Integer, Map<T, String[]>> levelChildrenMap = new HashMap<>();
        final LReference<Class<T>> clsRef = new LReference<>();

        for (final T t : list) {
            if (t == null) continue;
            // Placeholders are created as the class of the first non-null entity.
            if (clsRef.get() == null) clsRef.set((Class<T>) t.getClass());
            if (t.getTag().contains(".")) {
                String[] classifiers = t.getTag().split("\\.");
                final Map<T, String[]> childrenMap = levelChildrenMap.computeIfAbsent(classifiers.length, k -> new LinkedHashMap<>());
                childrenMap.put(t, classifiers);
            } else rootMap.put(t.getTag(), new TreeNode.MapTreeNode<>(t));
        }

        // Levels go from 2 upward so a node is placed before any deeper tag looks it up; an absent
        // level is skipped but still counted, and the loop ends once every grouped level is
        // removed.
        int level = 1;
        while (!levelChildrenMap.isEmpty()) {
            level++;
            Map<T, String[]> tMap = levelChildrenMap.get(level);
            if (tMap == null) continue;

            tMap.forEach((t, classifiers) -> {
                TreeNode.MapTreeNode<String, T> root = rootMap.get(classifiers[0]);
                if (root == null) {
                    // Without a mapper, an entity whose root is absent is dropped; the return only
                    // leaves this lambda call.
                    if (nullMapper == null) return;
                    root = new TreeNode.MapTreeNode<>(nullMapper.apply(clsRef.get(), classifiers[0], null));
                    root.children = new LinkedHashMap<>();
                    rootMap.put(classifiers[0], root);
                }

                final int limit = classifiers.length - 1;
                TreeNode.MapTreeNode<String, T> parent = root;
                TreeNode.MapTreeNode<String, T> child;
                // Walks the middle segments, e.g. tag "a.b.c" has limit 2, so i=1 finds or creates
                // "b" under root "a", then "c" is placed under "b"; a missing middle node with no
                // mapper drops the entity.
                for (int i = 1; i < limit; i++) {
                    child = parent.children == null ? null : parent.children.get(classifiers[i]);
                    if (child == null) {
                        if (nullMapper == null) return;
                        child = new TreeNode.MapTreeNode<>(nullMapper.apply(clsRef.get(), classifiers[i], parent.data));
                        child.children = new LinkedHashMap<>();
                        if (parent.children == null) parent.children = new LinkedHashMap<>();
                        parent.children.put(classifiers[i], child);
                    }
                    parent = child;
                }

                if (parent.children == null) parent.children = new LinkedHashMap<>();
                // Two entities with the same tag leave only the later one here.
                parent.children.put(classifiers[limit], new TreeNode.MapTreeNode<>(t));
            });
            levelChildrenMap.remove(level);
        }

        final List<T> tree = ToList.explicitCollect(rootMap.values().stream().map(TreeNode.MapTreeNode::data), rootMap.size());
        // Default order is ascending sort value, which must be non-null for Comparator.comparing.
        if (comparator == null) sort(tree);
        else TreeNode.sort(tree, comparator);
        return tree;
    }

    /**
     * @see #group(List, NullMapper, Comparator)
     */
    static <T extends TreeEntity<T>> List<T> group(List<T> list, NullMapper<T> nullMapper) {
        return group(list, nullMapper, null);
    }

    /**
     * @see #group(List, NullMapper, Comparator)
     */
    static <T extends TreeEntity<T>> List<T> group(List<T> list, Comparator<T> comparator) {
        return group(list, NullMapper.defaultMapper(), comparator);
    }

    /**
     * @see #group(List, NullMapper, Comparator)
     */
    static <T extends TreeEntity<T>> List<T> group(List<T> list) {
        return group(list, NullMapper.defaultMapper(), null);
    }

    static <T extends TreeEntity<T>> void sort(List<T> list) {
        TreeNode.sort(list, Comparator.comparing(TreeEntity::getSort));
    }

    /**
     * 树形标签比较（同层，逆序）
     * @param idx 比较起始下标（小于等于0时比较完整标签）
     * @param tag1 树形标签1
     * @param tag2 树形标签2
     */
    static int lbtCmp(int idx, String tag1, String tag2) {
        // Arguments are swapped so the order is the reverse of StringDigit.DIGIT_ALPHABET.compare;
        // with idx above 0 only each tag's suffix from idx is compared, so both tags must be at
        // least idx long.
        return idx <= 0 ? StringDigit.DIGIT_ALPHABET.compare(tag2, tag1)
                        : StringDigit.DIGIT_ALPHABET.compare(tag2.substring(idx), tag1.substring(idx));
    }

    /**
     * 生成下一个树形标签：无前一同层标签时取父标签下的首个字符，否则将前一同层标签的最末一级递增
     * @param pt 父树形标签
     * @param lbt 前一同层树形标签
     */
    static String tag(String pt, String lbt) {
        // A blank previous tag means the first child: the alphabet's first character alone, or
        // after pt and a dot.
        if (NullHelp.isBlank(lbt)) {
            return NullHelp.isBlank(pt) ? StringDigit.DIGIT_ALPHABET.chars[0] + ""
                                        : pt + "." + StringDigit.DIGIT_ALPHABET.chars[0];
        }
        // Otherwise pt is not read; the prefix of lbt is kept and only its last segment is
        // incremented, e.g. "a.b" keeps "a." and increments "b".
        final int idx = lbt.lastIndexOf(".");
        return idx == -1 ? StringDigit.DIGIT_ALPHABET.increment(lbt)
                         : lbt.substring(0, idx + 1) + StringDigit.DIGIT_ALPHABET.increment(lbt.substring(idx + 1));
    }

    /**
     * 获取树形标签的祖先树形标签集
     * @param tag 子树形标签
     * @param includeSelf 包含自身树形标签
     * @param levelDelta 向上获取的层级数（null 或小于等于0表示全部）
     */
    static List<String> dpTags(String tag, boolean includeSelf, Integer levelDelta) {
        if (NullHelp.isBlank(tag)) return Collections.emptyList();
        String[] a = tag.split("\\.");

        // A one-segment tag has no ancestors.
        if (a.length < 2) return includeSelf ? Collections.singletonList(tag) : Collections.emptyList();

        // upLevel is how many ancestors to return, capped at the segment count minus one.
        final int upLevel = levelDelta == null || levelDelta <= 0 ? a.length - 1 : Math.min(levelDelta, a.length - 1);
        List<String> result = new ArrayList<>(includeSelf ? upLevel + 1 : upLevel);

        // The first loop builds the highest wanted ancestor and the second adds each nearer one,
        // e.g. "a.b.c.d" with levelDelta 2 gives upLevel 2 and yields "a.b" then "a.b.c"; with
        // null it yields "a", "a.b", "a.b.c".
        int i = 0;
        StringBuilder sb = new StringBuilder(a[i++]);
        for (; i < a.length - upLevel; i++) sb.append(".").append(a[i]);
        result.add(sb.toString());
        for (; i < a.length - 1; i++) {
            sb.append(".").append(a[i]);
            result.add(sb.toString());
        }

        if (includeSelf) result.add(tag);
        return result;
    }

    /**
     * @see #dpTags(String, boolean, Integer)
     */
    static List<String> dpTags(String tag, boolean includeSelf) {
        return dpTags(tag, includeSelf, null);
    }

    /**
     * @see #dpTags(String, boolean, Integer)
     */
    static List<String> dpTags(String tag, Integer levelDelta) {
        return dpTags(tag, false, levelDelta);
    }

    /**
     * @see #dpTags(String, boolean, Integer)
     */
    static List<String> dpTags(String tag) {
        return dpTags(tag, false, null);
    }
}
