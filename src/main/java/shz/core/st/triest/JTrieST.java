/*
 * Maps char-array keys to long values in a trie built over the constructor's dict chars. put
 * creates the missing nodes along a key and marks the last node as a leaf that holds the value.
 * Lookups reuse the TrieST.get path walk. getAll and getByPrefix gather leaf values under a node
 * with a stack-driven depth-first walk. getChars adapts a LongPredicate into the node filter that
 * TrieST.getChars0 applies while rebuilding keys.
 */
package shz.core.st.triest;

import java.util.function.LongPredicate;

import shz.core.queue.a.JArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class JTrieST extends TrieST<JTrieST.Node> {

    private static final long serialVersionUID = -259062836843458712L;

    protected static final class Node extends TrieST.Node<Node> {

        private static final long serialVersionUID = -3994250721408195428L;

        public long val;

        public Node(int len) {
            super(new Node[len]);
        }

    }

    public JTrieST(char[] dict) {
        super(dict);
        root = new Node(dict.length);
    }

    public static JTrieST of(char[] dict) {
        return new JTrieST(dict);
    }

    /**
     * Overwrites the value when the key already exists; an empty key sets the value on root
     * itself.
     */
    public final void put(
            /* not null */
            char[] key, long val) {
        // 到前缀的最后一个节点，若释放就插入新节点
        Node cur = root;
        for (char c : key) {
            int i = charIndex.idx(c);
            if (cur.next[i] == null) cur.next[i] = new Node(len);
            cur = cur.next[i];
        }
        // 设置作为键的结尾字符 set the value of the string
        cur.val = val;
        cur.leaf = true;
    }

    /**
     * Only key[0..keyLen-1] is followed. A missing path and a node that is not a leaf both give
     * null, so a stored 0L is told apart from absence.
     */
    public final Long get(
            /* not null */
            char[] key
            , int keyLen) {
        Node cur = get(root, key, keyLen);
        return cur != null && cur.leaf ? cur.val : null;
    }

    public final Long get(
            /* not null */
            char[] key) {
        return get(key, key.length);
    }

    public final JArrayQueue getAll() {
        return get(root);
    }

    /**
     * Visits only nodes below cur, depth first, with the higher index first at each level. The
     * value of cur itself is collected only when cur is the root (the empty key).
     */
    protected final JArrayQueue get(Node cur) {
        JArrayQueue r = JArrayQueue.of();
        if (cur != null) {
            LLinkedStack<Node> stack = LLinkedStack.of();
            if (cur == root && cur.leaf) r.offer(cur.val);
            push(stack, cur);
            while (!stack.isEmpty()) {
                Node node = stack.pop();
                if (node.leaf) r.offer(node.val);
                push(stack, node);
            }
        }
        return r;
    }

    /**
     * Pushes non-null children from slot 0 upward, which makes later slots pop first.
     */
    private void push(LLinkedStack<Node> stack, Node cur) {
        if (cur.next == null) return;
        for (int i = 0; i < len; i++) {
            if (cur.next[i] != null) stack.push(cur.next[i]);
        }
    }

    /**
     * The node reached by the prefix is left out unless it is root. With "ab" and "abc" stored,
     * "ab" yields only the value of "abc".
     */
    public final JArrayQueue getByPrefix(
            /* not null */
            char[] key) {
        return get(get(root, key, key.length));
    }

    /**
     * With a null filter every leaf passes; limit stops the result at that size only when
     * positive.
     */
    public final LArrayQueue<char[]> getChars(
            LongPredicate filter
            , int limit) {
        return getChars0(n -> filter == null || filter.test(n.val), limit);
    }

}
