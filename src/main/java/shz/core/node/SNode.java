/*
 * Singly linked node contract: implementations supply next(), next(T), addPrev and poll, and the
 * default methods build skipping, insertion, search, reversal, k-th-from-end and cycle detection
 * on top of them. find and both forEach overloads start at the receiver itself. reverse, last and
 * loopNode instead treat the receiver as a sentinel head and work on the chain starting at its
 * next().
 */
package shz.core.node;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface SNode<T extends SNode<T>> extends Serializable {

    T next();

    /**
     * 跳过若干结点
     *
     * @param jump 跳几步
     * @return 跳jump步指向的结点
     * @implSpec 默认实现递归调用{@link #next()}
     */
    @SuppressWarnings("unchecked")
    default T next(final int jump) {
        // Recursion depth equals jump; for A->B->C, A.next(2) returns C, while on A->B it returns
        // null because B.next() is null.
        if (jump < 0) return null;
        if (jump == 0) return (T) this;
        T next = next();
        return next == null ? null : next.next(jump - 1);
    }

    /**
     * 设置next指向指定的结点
     *
     * @param node next结点
     */
    void next(T node);

    /**
     * 在当前节点的后面加入新节点
     *
     * @param node 要加入的节点
     * @return 被加入的节点
     * @implSpec 默认实现如下
     * <pre>
     * default T addNext(T node) {
     *     node.next(next());
     *     next(node);
     *     return node;
     * }
     * </pre>
     */
    default T addNext(T node) {
        // The new node must take the current successor before this node is relinked; swapping the
        // two steps would make node point to itself and drop the rest of the chain.
        node.next(next());
        next(node);
        return node;
    }

    /**
     * 在当前节点的前面加入新节点
     *
     * @param node 要加入的节点
     * @return 被加入的节点
     */
    T addPrev(T node);

    /**
     * 删除本节点
     */
    void poll();

    /**
     * Traverse the node, until the node that returns true.
     */
    @SuppressWarnings("unchecked")
    default T find(Predicate<? super T> predicate) {
        if (predicate == null) return null;
        T t = (T) this;
        while (t != null) {
            if (predicate.test(t)) return t;
            t = t.next();
        }
        return null;
    }

    /**
     * Unlike find, this returns nothing and uses the predicate only as a stop signal: traversal
     * ends at the first node for which it returns true.
     */
    @SuppressWarnings("unchecked")
    default void forEach(Predicate<? super T> predicate) {
        if (predicate == null) return;
        T t = (T) this;
        while (t != null) {
            if (predicate.test(t)) return;
            t = t.next();
        }
    }

    @SuppressWarnings("unchecked")
    default void forEach(Consumer<? super T> consumer) {
        if (consumer == null) return;
        T t = (T) this;
        while (t != null) {
            consumer.accept(t);
            t = t.next();
        }
    }

    /**
     * Reverses the chain after the receiver in place, with the receiver staying as head. Trace for
     * H->A->B->C: A is cut off as the new tail, then B and then C are each moved to the front,
     * giving H->C->B->A.
     */
    default void reverse() {
        T head = next();
        if (head == null) return;
        T oldNext = head.next(), newNext;
        head.next(null);
        while (oldNext != null) {
            newNext = oldNext.next();
            oldNext.next(next());
            next(oldNext);
            oldNext = newNext;
        }
    }

    /**
     * Returns the k-th node from the end of the chain after the receiver, using two pointers k
     * apart. For H->A->B->C with k=1, fast starts k steps ahead at B, both advance until fast is
     * null, and slow ends on C. With k=3 the result is A; with k=4 the loop ends early with i<k,
     * so the result is null.
     */
    @SuppressWarnings("unchecked")
    default T last(final int k) {
        if (k <= 0) return (T) this;
        T head = next();
        if (head == null) return null;

        T fast = head, slow = head;
        int i = 0;
        for (; i < k && fast != null; i++) {
            fast = fast.next();
        }
        if (i < k) return null;
        while (fast != null) {
            slow = slow.next();
            fast = fast.next();
        }
        return slow;
    }

    /**
     * Returns the node where the chain after the receiver enters a cycle, or null if the chain
     * ends. The fast pointer moves two steps per iteration and the slow pointer one; they meet
     * only inside a cycle. Restarting one pointer at head and stepping both by one then makes them
     * meet exactly at the cycle entry.
     */
    default T loopNode() {
        T head = next();
        if (head == null) return null;

        T faster = head, slower = head, loopNode = null;
        while (faster != null && faster.next() != null) {
            slower = slower.next();
            faster = faster.next().next();
            if (slower == faster) {
                loopNode = faster;
                break;
            }
        }
        if (loopNode == null) return null;
        faster = head;
        while (faster != loopNode) {
            faster = faster.next();
            loopNode = loopNode.next();
        }
        return faster;
    }

}
