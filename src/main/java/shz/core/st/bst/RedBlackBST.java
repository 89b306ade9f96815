/*
 * Left-leaning red-black tree base whose static helpers rotate, recolour and rebalance nodes while
 * keeping each node's size equal to its subtree count. Subclasses supply insertion and deletion
 * and call balance on every node on the way back up. They also keep the root black between
 * operations.
 */
package shz.core.st.bst;

import java.io.Serializable;

/**
 * 左倾红黑树(2-3树)基类, 子类负责键的比较与 put/delete
 * <ul>
 *     <li> 树的调整方法为静态方法, {@link ConcurrentRedBlackBST} 共用</li>
 *     <li> 红链接只出现在左侧, 且不会连续出现两条</li>
 *     <li> 每个节点的 size 为以其为根的子树的节点数</li>
 * </ul>
 */
public abstract class RedBlackBST<K, T extends RedBlackBST.Node<T>> implements Serializable {
    private static final long serialVersionUID = -6547282910356148317L;

    protected static abstract class Node<T extends Node<T>> implements Serializable {
        private static final long serialVersionUID = 2938170145213985027L;

        /**
         * 指向本节点的链接是否为红色
         */
        public boolean red;
        public T left, right;
        /**
         * 子树节点数, 新建的叶子为 1
         */
        public int size = 1;

        protected Node(boolean red) {
            this.red = red;
        }
    }

    protected T root;

    protected RedBlackBST(T root) {
        this.root = root;
    }

    /**
     * 节点的键
     */
    protected abstract K key(T h);

    protected static <T extends Node<T>> boolean isRed(T h) {
        return h != null && h.red;
    }

    /**
     * A null link counts as 0, so the size arithmetic needs no null checks.
     */
    protected static <T extends Node<T>> int size(T h) {
        return h == null ? 0 : h.size;
    }

    public final int size() {
        return size(root);
    }

    public final boolean isEmpty() {
        return root == null;
    }

    /**
     * 右倾的红链接转为左倾, 颜色与子树大小随之转移
     */
    protected static <T extends Node<T>> T rotateLeft(T h) {
        T x = h.right;
        h.right = x.left;
        x.left = h;
        x.red = h.red;
        h.red = true;
        // x now roots the same set of nodes, so it inherits h's size, and h is recounted from its
        // new children. For example, if h has size 5 with a left child of size 1, and x has size 3
        // with two children of size 1, then x becomes 5 and h becomes 1 + 1 + 1 = 3.
        x.size = h.size;
        h.size = size(h.left) + size(h.right) + 1;
        return x;
    }

    /**
     * 左倾的红链接转为右倾, 颜色与子树大小随之转移
     */
    protected static <T extends Node<T>> T rotateRight(T h) {
        T x = h.left;
        h.left = x.right;
        x.right = h;
        x.red = h.red;
        h.red = true;
        // Same size transfer as rotateLeft, mirrored.
        x.size = h.size;
        h.size = size(h.left) + size(h.right) + 1;
        return x;
    }

    /**
     * 反转 h 及其两个子节点的颜色: 插入时分解临时 4-节点, 删除时合并
     */
    protected static <T extends Node<T>> void flipColors(T h) {
        // Both children must be non-null.
        h.red = !h.red;
        h.left.red = !h.left.red;
        h.right.red = !h.right.red;
    }

    /**
     * 删除时向左下行之前, 保证 h.left 或 h.left.left 为红
     */
    protected static <T extends Node<T>> T moveRedLeft(T h) {
        flipColors(h);
        if (isRed(h.right.left)) {
            // 从右侧兄弟借一个节点
            h.right = rotateRight(h.right);
            h = rotateLeft(h);
            flipColors(h);
        }
        return h;
    }

    /**
     * 删除时向右下行之前, 保证 h.right 或 h.right.left 为红
     */
    protected static <T extends Node<T>> T moveRedRight(T h) {
        flipColors(h);
        if (isRed(h.left.left)) {
            // 从左侧兄弟借一个节点
            h = rotateRight(h);
            flipColors(h);
        }
        return h;
    }

    /**
     * 回溯时恢复左倾红黑树的性质, 并重新计算 size
     */
    protected static <T extends Node<T>> T balance(T h) {
        // Applies three fixes in order. It turns a lone right red link to the left, splits two
        // left reds in a row with a right rotation, and then pushes a red up by flipping when both
        // children are red.
        if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }

    /**
     * 最左侧节点
     */
    protected static <T extends Node<T>> T min(T h) {
        while (h.left != null) h = h.left;
        return h;
    }

    /**
     * 删除以 h 为根的子树中最左侧的节点, 返回新的子树根
     */
    protected static <T extends Node<T>> T deleteMin(T h) {
        // With no left child, h is the minimum and is replaced by its right subtree.
        if (h.left == null) return h.right;
        // If neither h.left nor its left child is red, h.left is a 2-node, so a red link is first
        // borrowed or merged from above.
        if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);
        h.left = deleteMin(h.left);
        return balance(h);
    }

}
