/*
 * Priority queue stored as a left-leaning red-black tree ordered opposite to the comparator, with
 * no locking. offer inserts through put, and poll reads peek before delTop removes that same node.
 * The list views walk the tree in order without removing anything.
 */
package shz.core.queue.p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import shz.core.NullHelp;
import shz.core.st.bst.RedBlackBST;

/**
 * 基于红黑树的优先级队列(允许重复元素)
 * <ul>
 *     <li> 树按比较器的逆序排列: 比较器中较大的元素在左侧, 相等的元素放在右侧</li>
 *     <li> 因此 {@link MinPQueue} 先取出比较器排在最后的元素, {@link MaxPQueue} 先取出排在最前的元素</li>
 *     <li> 子类通过 peek/delTop 决定从哪一端取出</li>
 * </ul>
 */
public abstract class RBBSTPQueue<E> extends RedBlackBST<E, RBBSTPQueue.Node<E>> {
    private static final long serialVersionUID = -4183608532609746315L;

    protected static final class Node<E> extends RedBlackBST.Node<Node<E>> {
        private static final long serialVersionUID = 6915430187342659571L;

        public E e;

        Node(E e) {
            super(true);
            this.e = e;
        }
    }

    protected final Comparator<? super E> comparator;

    protected RBBSTPQueue(Comparator<? super E> comparator) {
        super(null);
        this.comparator = NullHelp.requireNonNull(comparator);
    }

    @Override
    protected final E key(Node<E> h) {
        return h.e;
    }

    /**
     * 返回下一个将被取出的元素, 队列为空时返回 null
     */
    public abstract E peek();

    /**
     * 删除以 h 为根的子树中下一个将被取出的节点, 返回新的子树根
     */
    protected abstract Node<E> delTop(Node<E> h);

    /**
     * 入队
     */
    public final void offer(E e) {
        root = put(root, e);
        // put returns a possibly new root after rotations, and the root link is then kept black.
        root.red = false;
    }

    protected final Node<E> put(Node<E> h, E e) {
        // compare > 0 sends e left, so with natural Integer order, offering 1, 3, 2 gives in-order
        // 3, 2, 1. An equal element goes right and therefore follows earlier equal ones, an order
        // that rotations preserve.
        if (h == null) return new Node<>(e);
        // 逆序插入, 相等的元素排在已有元素之后
        if (comparator.compare(e, h.e) > 0) h.left = put(h.left, e);
        else h.right = put(h.right, e);
        return balance(h);
    }

    /**
     * 出队, 队列为空时返回 null
     */
    public final E poll() {
        if (root == null) return null;
        // Read before delTop, since delTop removes the node holding this element.
        E e = peek();
        // 两个子节点都为黑时将根置红, 使下行时有红链接可借
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;
        root = delTop(root);
        if (root != null) root.red = false;
        return e;
    }

    /**
     * 按出队顺序返回所有元素(不出队)
     */
    public final List<E> toList() {
        return list(root, size(), false);
    }

    /**
     * 按出队顺序返回前 n 个元素(不出队)
     */
    public final List<E> toList(int n) {
        return list(root, n, false);
    }

    /**
     * 按出队的逆序返回所有元素(不出队)
     */
    public final List<E> reverse() {
        return list(root, size(), true);
    }

    /**
     * 取出队顺序的前 n 个元素, 按逆序返回(不出队)
     */
    public final List<E> reverse(int n) {
        return list(root, n, true);
    }

    /**
     * 出队顺序即中序遍历的方向: peek 为最左节点时从左往右, 否则从右往左
     */
    private List<E> list(Node<E> root, int n, boolean reverse) {
        if (root == null || n <= 0) return Collections.emptyList();
        // An n larger than the element count is clamped, so toList(100) on 3 elements returns 3
        // elements.
        if (n > root.size) n = root.size;
        List<E> list = new ArrayList<>(n);
        // Identity check that is true when the next element to leave is the leftmost node's
        // object, so the walk runs left to right.
        collect(root, list, n, peek() == min(root).e);
        if (reverse) Collections.reverse(list);
        return list;
    }

    private void collect(Node<E> h, List<E> list, int n, boolean leftFirst) {
        if (h == null || list.size() >= n) return;
        collect(leftFirst ? h.left : h.right, list, n, leftFirst);
        // Rechecked after the first recursive walk, which may already have filled the list.
        if (list.size() >= n) return;
        list.add(h.e);
        collect(leftFirst ? h.right : h.left, list, n, leftFirst);
    }
}
