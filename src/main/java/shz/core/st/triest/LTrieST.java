/*
 * Generic trie symbol table from char-array keys to non-null values of type E, with children
 * indexed by the dict chars. put builds the path and stores the value at a leaf node. get returns
 * that value or null. getAll and getByPrefix walk the subtree depth first with an explicit stack.
 * getChars delegates to TrieST.getChars0 with a predicate on the stored value.
 */
package shz.core.st.triest;

import java.util.function.Predicate;

import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

public class LTrieST<E> extends TrieST<LTrieST.Node<E>> {

    private static final long serialVersionUID = 6928969164106475583L;

    protected static final class Node<E> extends TrieST.Node<Node<E>> {

        private static final long serialVersionUID = 2636883202927266261L;

        public E val;

        public Node(int len) {
            super(new Node[len]);
        }

    }

    public LTrieST(char[] dict) {
        super(dict);
        root = new Node<>(dict.length);
    }

    public static <E> LTrieST<E> of(char[] dict) {
        return new LTrieST<>(dict);
    }

    public final void put(
            /* not null */
            char[] key,
            /* not null */
            E val) {
        // Null values are refused, so a null from get always means the key is absent or only a
        // prefix.
        if (val == null) throw new NullPointerException();
        // 到前缀的最后一个节点，若释放就插入新节点
        Node<E> cur = root;
        for (char c : key) {
            int i = charIndex.idx(c);
            if (cur.next[i] == null) cur.next[i] = new Node<>(len);
            cur = cur.next[i];
        }
        // 设置作为键的结尾字符 set the value of the string
        cur.val = val;
        cur.leaf = true;
    }

    /**
     * Follows the first keyLen chars only. It yields null if a slot on the path is empty or the
     * end node is not a leaf.
     */
    public final E get(
            /* not null */
            char[] key
            , int keyLen) {
        Node<E> cur = get(root, key, keyLen);
        return cur != null && cur.leaf ? cur.val : null;
    }

    public final E get(
            /* not null */
            char[] key) {
        return get(key, key.length);
    }

    public final LArrayQueue<E> getAll() {
        return get(root);
    }

    /**
     * Visits only nodes below cur, depth first, with the higher index first at each level. The
     * value of cur itself is collected only when cur is the root (the empty key).
     */
    protected final LArrayQueue<E> get(Node<E> cur) {
        LArrayQueue<E> r = LArrayQueue.of();
        if (cur != null) {
            LLinkedStack<Node<E>> stack = LLinkedStack.of();
            if (cur == root && cur.leaf) r.offer(cur.val);
            push(stack, cur);
            while (!stack.isEmpty()) {
                Node<E> node = stack.pop();
                if (node.leaf) r.offer(node.val);
                push(stack, node);
            }
        }
        return r;
    }

    /**
     * Pushes children in ascending slot order, so they are visited in descending order.
     */
    private void push(LLinkedStack<Node<E>> stack, Node<E> cur) {
        if (cur.next == null) return;
        for (int i = 0; i < len; i++) {
            if (cur.next[i] != null) stack.push(cur.next[i]);
        }
    }

    /**
     * Collects values below the prefix node. The node's own value is skipped unless the prefix is
     * empty: with "ab" and "abc" stored, "ab" gives just the value for "abc".
     */
    public final LArrayQueue<E> getByPrefix(
            /* not null */
            char[] key) {
        return get(get(root, key, key.length));
    }

    /**
     * Null filter means no filtering; limit applies only when above 0.
     */
    public final LArrayQueue<char[]> getChars(
            Predicate<? super E> filter
            , int limit) {
        return getChars0(n -> filter == null || filter.test(n.val), limit);
    }

}
