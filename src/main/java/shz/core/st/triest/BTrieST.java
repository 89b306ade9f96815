package shz.core.st.triest;

import shz.core.function.BytePredicate;
import shz.core.queue.a.BArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * TrieST (use byte)
 */
public class BTrieST extends TrieST<BTrieST.Node> {
    private static final long serialVersionUID = 2597165598421768174L;

    protected static final class Node extends TrieST.Node<Node> {
        private static final long serialVersionUID = 7634850728790507912L;
        public byte val;

        public Node(int r) {
            super(new Node[r]);
        }
    }

    public BTrieST(char[] chars) {
        super(chars);
        root = new Node(chars.length);
    }

    public static BTrieST of(char[] chars) {
        return new BTrieST(chars);
    }

    /**
     * 添加元素
     *
     * @param a   字符
     * @param val 值
     */
    public final void put(char[] a, byte val) {
        Node x = root;
        for (char c : a) {
            int i = charIndex.idx(c);
            // Missing nodes are created along the path, and an existing key's value is
            // overwritten. An empty key lands on root itself.
            if (x.next[i] == null) x.next[i] = new Node(len);
            x = x.next[i];
        }

        x.val = val;
        x.leaf = true;
    }

    /**
     * 获取指定字符元素
     *
     * @param a 字符
     * @param d 长度，a[0,d]
     * @return 若存在则返回元素，否则返回null
     */
    public final Byte get(char[] a, int d) {
        Node x = get(root, a, d);
        // A node that only lies on a longer key's path has leaf false and reads as absent. Stored
        // values are primitive, so null always means not stored.
        return x == null || !x.leaf ? null : x.val;
    }

    /**
     * 获取指定字符元素
     *
     * @param a 字符
     * @return 若存在则返回元素，否则返回null
     */
    public final Byte get(char[] a) {
        return get(a, a.length);
    }

    /**
     * 获取所有元素
     *
     * @return 返回所有元素
     */
    public final BArrayQueue getAll() {
        return get(root);
    }

    protected final BArrayQueue get(Node x) {
        BArrayQueue queue = BArrayQueue.of();
        if (x != null) {
            LLinkedStack<Node> stack = LLinkedStack.of();
            // x's own value is taken only at the root (the empty key), then the walk goes through
            // x's children. Slots are pushed from 0 upward, so slot 2 pops before slot 0.
            if (x == root && x.leaf) queue.offer(x.val);
            push(stack, x);
            while (!stack.isEmpty()) {
                Node pop = stack.pop();
                if (pop.leaf) queue.offer(pop.val);
                push(stack, pop);
            }
        }
        return queue;
    }

    private void push(LLinkedStack<Node> stack, Node x) {
        if (x.next == null) return;
        for (int i = 0; i < len; i++) if (x.next[i] != null) stack.push(x.next[i]);
    }

    /**
     * 获取指定字符前缀的元素集合
     *
     * @param prefix 字符
     * @return 返回元素集合
     */
    public final BArrayQueue getByPrefix(char[] prefix) {
        return get(get(root, prefix, prefix.length));
    }

    /**
     * 获取满足条件的字符集
     *
     * @param predicate 判别条件
     * @param n         数量限制
     * @return 返回字符集
     */
    public final LArrayQueue<char[]> getChars(BytePredicate predicate, int n) {
        // A null predicate matches every node.
        return getChars0(x -> predicate == null || predicate.test(x.val), n);
    }
}
