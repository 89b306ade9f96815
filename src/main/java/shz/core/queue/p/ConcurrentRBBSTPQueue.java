/*
 * Thread-safe priority queue stored as a left-leaning red-black tree ordered opposite to the
 * comparator. offer, poll, peek and the list views each run inside one ReadWriteLockHolder call,
 * with writes under the write lock and reads under the read lock, and then use unlocked tree
 * helpers. Subclasses choose which end of the in-order sequence is served through peek0 and
 * delTop, which run inside those locks.
 */
package shz.core.queue.p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import shz.core.NullHelp;
import shz.core.st.bst.ConcurrentRedBlackBST;

/**
 * 基于红黑树的优先级队列 - 并发版(允许重复元素)
 * <ul>
 *     <li> 排列方向与 {@link RBBSTPQueue} 相同: 比较器中较大的元素在左侧</li>
 *     <li> {@link ConcurrentMinPQueue} 先取出比较器排在最后的元素, {@link ConcurrentMaxPQueue} 先取出排在最前的元素</li>
 * </ul>
 *
 * @see RBBSTPQueue
 */
public abstract class ConcurrentRBBSTPQueue<E> extends ConcurrentRedBlackBST<E, ConcurrentRBBSTPQueue.Node<E>> {
    private static final long serialVersionUID = 2875106483120946623L;

    protected static final class Node<E> extends ConcurrentRedBlackBST.Node<Node<E>> {
        private static final long serialVersionUID = -5326791840482370158L;

        public E e;

        Node(E e) {
            super(true);
            this.e = e;
        }
    }

    protected final Comparator<? super E> comparator;

    protected ConcurrentRBBSTPQueue(Comparator<? super E> comparator) {
        super(null);
        this.comparator = NullHelp.requireNonNull(comparator);
    }

    @Override
    protected final E key(Node<E> h) {
        return h.e;
    }

    /**
     * 下一个将被取出的元素(不加锁), 队列为空时返回 null
     */
    protected abstract E peek0();

    /**
     * 删除以 h 为根的子树中下一个将被取出的节点, 返回新的子树根
     */
    protected abstract Node<E> delTop(Node<E> h);

    /**
     * 返回下一个将被取出的元素, 队列为空时返回 null
     */
    public final E peek() {
        return applyRead(this::peek0);
    }

    /**
     * 入队
     */
    public final void offer(E e) {
        acceptWrite(() -> {
            // The recursion rebalances on the way back up, and the root link is then forced black
            // as the tree requires.
            root = put(root, e);
            root.red = false;
        });
    }

    protected final Node<E> put(Node<E> h, E e) {
        // An empty spot takes the new node as a red leaf, which balance may later rotate or split
        // on the way back up.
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
        return applyWrite(() -> {
            if (root == null) return null;
            // 已持有写锁, 使用不加锁的 peek0
            E e = peek0();
            // With both root children black, the root is made red so the descent in delTop has a
            // red link to move down. Afterwards the root is made black again if any elements
            // remain.
            if (!isRed(root.left) && !isRed(root.right)) root.red = true;
            root = delTop(root);
            if (root != null) root.red = false;
            return e;
        });
    }

    /**
     * 按出队顺序返回所有元素(不出队)
     */
    public final List<E> toList() {
        // Uses the unlocked size(root), since the read lock is already held here.
        return applyRead(() -> list(root, size(root), false));
    }

    /**
     * 按出队顺序返回前 n 个元素(不出队)
     */
    public final List<E> toList(int n) {
        return applyRead(() -> list(root, n, false));
    }

    /**
     * 按出队的逆序返回所有元素(不出队)
     */
    public final List<E> reverse() {
        return applyRead(() -> list(root, size(root), true));
    }

    /**
     * 取出队顺序的前 n 个元素, 按逆序返回(不出队)
     */
    public final List<E> reverse(int n) {
        return applyRead(() -> list(root, n, true));
    }

    /**
     * 出队顺序即中序遍历的方向: peek0 为最左节点时从左往右, 否则从右往左
     */
    private List<E> list(Node<E> root, int n, boolean reverse) {
        if (root == null || n <= 0) return Collections.emptyList();
        if (n > root.size) n = root.size;
        List<E> list = new ArrayList<>(n);
        // Chooses the traversal direction by checking whether the next element to leave is the
        // very object held by the leftmost node.
        collect(root, list, n, peek0() == min(root).e);
        if (reverse) Collections.reverse(list);
        return list;
    }

    private void collect(Node<E> h, List<E> list, int n, boolean leftFirst) {
        // Stops once n elements are collected. For example, in-order a, b, c with n = 2 gives [a,
        // b], and the reversed form gives [b, a].
        if (h == null || list.size() >= n) return;
        collect(leftFirst ? h.left : h.right, list, n, leftFirst);
        if (list.size() >= n) return;
        list.add(h.e);
        collect(leftFirst ? h.right : h.left, list, n, leftFirst);
    }
}
