/*
 * Stores double values under char[] keys in a ternary search trie built on ConcurrentTST. Public
 * methods pass their work to the inherited wrappers: put uses acceptWrite, lookups and traversals
 * use applyRead, and computeIfAbsent uses applyWrite after a first read. The recursive put and the
 * stack-based get helper change or read the shared root without wrapping, so they rely on those
 * public callers.
 */
package shz.core.st.tst;

import java.util.function.DoublePredicate;
import java.util.function.ToDoubleFunction;

import shz.core.queue.a.DArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class ConcurrentDTST extends ConcurrentTST<ConcurrentDTST.Node> {
    private static final long serialVersionUID = -8572289597331072261L;

    protected static final class Node extends ConcurrentTST.Node<Node> {
        private static final long serialVersionUID = 2395516300826208250L;
        /**
         * Counts only on a leaf node; a node that only lies on a longer key's path keeps 0.0.
         */
        public double val;

        public Node(final char c) {
            super(c);
        }
    }

    /**
     * 创建并发三向单词查找树(ConcurrentDTST)
     */
    public static ConcurrentDTST of() {
        return new ConcurrentDTST();
    }

    public final void put(final char[] key, final double val) {
        acceptWrite(() -> root = put(root, key, val, 0));
    }

    /**
     * Branching left or right keeps the current character index, while moving along mid advances
     * it by one. At the last character val is written and leaf is set, which replaces any previous
     * value. A zero-length key throws ArrayIndexOutOfBoundsException.
     */
    protected final Node put(Node x, final char[] key, final double val, final int depth) {
        if (x == null) x = new Node(key[depth]);
        if (key[depth] < x.c) x.left = put(x.left, key, val, depth);
        else if (key[depth] > x.c) x.right = put(x.right, key, val, depth);
        else if (depth < key.length - 1) {
            x.mid = put(x.mid, key, val, depth + 1);
        } else {
            x.val = val;
            x.leaf = true;
        }
        return x;
    }

    public final Double get(final char[] key, final int length) {
        return applyRead(() -> {
            final Node x = get(root, key, length);
            // Boxes the leaf's value; null means the key is absent or ends at a path-only node.
            return x != null && x.leaf ? x.val : null;
        });
    }

    public final Double get(final char[] key) {
        return get(key, key.length);
    }

    public final DArrayQueue getAll() {
        return applyRead(() -> get(root, false));
    }

    /**
     * prefix false collects x itself and both side branches, which is the getAll case. prefix true
     * follows only mid, so the prefix key's own value is excluded. Each non-null child is pushed,
     * so every node in the subtree is visited once.
     */
    protected final DArrayQueue get(final Node x, final boolean prefix) {
        final DArrayQueue queue = DArrayQueue.of();
        if (x != null) {
            final LLinkedStack<Node> stack = LLinkedStack.of();
            if (x.mid != null) stack.push(x.mid);
            if (!prefix) {
                if (x.leaf) queue.offer(x.val);
                if (x.left != null) stack.push(x.left);
                if (x.right != null) stack.push(x.right);
            }
            while (!stack.isEmpty()) {
                final Node pop = stack.pop();
                if (pop.leaf) queue.offer(pop.val);
                push(stack, pop);
            }
        }
        return queue;
    }

    private void push(final LLinkedStack<Node> stack, final Node x) {
        if (x.left != null) stack.push(x.left);
        if (x.mid != null) stack.push(x.mid);
        if (x.right != null) stack.push(x.right);
    }

    public final DArrayQueue getByPrefix(final char[] prefix) {
        // The prefix lookup and the traversal run in one applyRead call.
        return applyRead(() -> get(get(root, prefix, prefix.length), true));
    }

    public final LArrayQueue<char[]> getChars(final DoublePredicate predicate, final int limit) {
        return applyRead(() -> getChars0(x -> predicate == null || predicate.test(x.val), limit));
    }

    /**
     * The boxed Double returned by get tells a miss apart from a stored 0.0. On a miss, applyWrite
     * repeats the lookup with the unwrapped helper, and func is applied and stored only if no leaf
     * exists yet.
     */
    public final double computeIfAbsent(final char[] key, final ToDoubleFunction<char[]> func) {
        final Double oldVal = get(key);
        if (oldVal != null) return oldVal;
        return applyWrite(() -> {
            final Node x = get(root, key, key.length);
            if (x != null && x.leaf) return x.val;
            final double val = func.applyAsDouble(key);
            root = put(root, key, val, 0);
            return val;
        });
    }
}
