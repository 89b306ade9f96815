package shz.core.st.triest;

import shz.core.function.FloatPredicate;
import shz.core.function.ToFloatFunction;
import shz.core.queue.a.FArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.l.LLinkedStack;

/**
 * 并发版FTrieST
 */
public class ConcurrentFTrieST extends ConcurrentTrieST<ConcurrentFTrieST.Node> {
    private static final long serialVersionUID = -1325415519139098004L;

    protected static final class Node extends ConcurrentTrieST.Node<Node> {
        private static final long serialVersionUID = -2694882911512353097L;
        public float val;

        public Node(int r) {
            super(new Node[r]);
        }
    }

    public ConcurrentFTrieST(char[] chars) {
        super(chars);
        root = new Node(chars.length);
    }

    public static ConcurrentFTrieST of(char[] chars) {
        return new ConcurrentFTrieST(chars);
    }

    /**
     * 添加元素
     *
     * @param a   字符
     * @param val 值
     */
    public final void put(char[] a, float val) {
        acceptWrite(() -> {
            Node x = root;
            for (char c : a) {
                int i = charIndex.idx(c);
                // Path creation and the val and leaf writes share one acceptWrite call. An
                // existing key's value is overwritten.
                if (x.next[i] == null) x.next[i] = new Node(len);
                x = x.next[i];
            }

            x.val = val;
            x.leaf = true;
        });
    }

    /**
     * 获取指定字符元素
     *
     * @param a 字符
     * @param d 长度，a[0,d]
     * @return 若存在则返回元素，否则返回null
     */
    public final Float get(char[] a, int d) {
        return applyRead(() -> {
            Node x = get(root, a, d);
            // A node on a longer key's path has leaf false. Values are primitive, so null means
            // absent.
            return x == null || !x.leaf ? null : x.val;
        });
    }

    /**
     * 获取指定字符元素
     *
     * @param a 字符
     * @return 若存在则返回元素，否则返回null
     */
    public final Float get(char[] a) {
        return get(a, a.length);
    }

    /**
     * 获取所有元素
     *
     * @return 返回所有元素
     */
    public final FArrayQueue getAll() {
        return applyRead(() -> get(root));
    }

    protected final FArrayQueue get(Node x) {
        FArrayQueue queue = FArrayQueue.of();
        if (x != null) {
            LLinkedStack<Node> stack = LLinkedStack.of();
            // x's own value is taken only at the root (the empty key), then the walk goes through
            // x's children. Slots are pushed from 0 up, so slot 2 pops before slot 0.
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
    public final FArrayQueue getByPrefix(char[] prefix) {
        return applyRead(() -> get(get(root, prefix, prefix.length)));
    }

    /**
     * 获取满足条件的字符集
     *
     * @param predicate 判别条件
     * @param n         数量限制
     * @return 返回字符集
     */
    public final LArrayQueue<char[]> getChars(FloatPredicate predicate, int n) {
        return applyRead(() -> getChars0(x -> predicate == null || predicate.test(x.val), n));
    }

    public final float computeIfAbsent(char[] a, ToFloatFunction<char[]> func) {
        // A key that is already present returns here without entering applyWrite.
        Float oldVal = get(a);
        if (oldVal != null) return oldVal;
        return applyWrite(() -> {
            // The key is checked again because another put may have stored it after the read
            // above. func runs only if it is still absent.
            Node x = get(root, a, a.length);
            if (x != null && x.leaf) return x.val;
            float val = func.applyAsFloat(a);
            // put re-enters acceptWrite from inside applyWrite, so this relies on that nesting
            // being allowed.
            put(a, val);
            return val;
        });
    }
}
