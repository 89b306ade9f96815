/*
 * Stores char values under char[] keys in a ternary search trie built on TST, with one key
 * character per node. put builds the path and stores the value at the node for the last character,
 * flagging it as a leaf. get reads back a single leaf, and getAll and getByPrefix gather leaf
 * values from a subtree.
 */
package shz.core.st.tst;

import shz.core.function.CharPredicate;
import shz.core.queue.a.CArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class CTST extends TST<CTST.Node> {
    private static final long serialVersionUID = 3524843009355266190L;

    protected static final class Node extends TST.Node<Node> {
        private static final long serialVersionUID = -6960094557323093940L;
        public char val;

        public Node(final char c) {
            super(c);
        }
    }

    /**
     * 创建三向单词查找树(CTST)
     */
    public static CTST of() {
        return new CTST();
    }

    public final void put(final char[] key, final char val) {
        root = put(root, key, val, 0);
    }

    /**
     * The three-way compare keeps depth when branching left or right and moves one character
     * forward only on a match through mid. At the final character the node becomes a leaf and any
     * earlier value is replaced.
     */
    protected final Node put(Node x, final char[] key, final char val, final int depth) {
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

    public final Character get(final char[] key, final int length) {
        final Node x = get(root, key, length);
        // The inherited lookup receives key and length; the leaf test rejects nodes that exist
        // only because a longer key passes through them.
        return x != null && x.leaf ? x.val : null;
    }

    public final Character get(final char[] key) {
        return get(key, key.length);
    }

    public final CArrayQueue getAll() {
        return get(root, false);
    }

    /**
     * When prefix is false, x's own leaf value and both side branches are included, which makes
     * getAll cover the whole trie from root. When prefix is true, only x.mid is searched, so the
     * prefix key itself is not returned even if it is stored.
     */
    protected final CArrayQueue get(final Node x, final boolean prefix) {
        final CArrayQueue queue = CArrayQueue.of();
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

    public final CArrayQueue getByPrefix(final char[] prefix) {
        // If no node matches the prefix, the lookup yields null and the result is an empty queue.
        return get(get(root, prefix, prefix.length), true);
    }

    public final LArrayQueue<char[]> getChars(final CharPredicate predicate, final int limit) {
        // A null predicate accepts every value, so only limit restricts what getChars0 returns.
        return getChars0(x -> predicate == null || predicate.test(x.val), limit);
    }
}
