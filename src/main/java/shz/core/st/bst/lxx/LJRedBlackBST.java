/*
 * Maps Comparable keys to primitive long values in a left-leaning red-black tree; the ordered
 * queries are inherited from LXXRedBlackBST. put and delete recurse and return the possibly
 * rotated subtree root, so each caller reassigns the link it descended into, and the public
 * wrappers then recolour the root. get walks the tree iteratively and boxes the found value,
 * returning null for an absent key.
 */
package shz.core.st.bst.lxx;

/**
 * 红黑树结点持有long值<br>
 * 左旋右旋翻色
 */
public class LJRedBlackBST<K extends Comparable<? super K>>
        extends LXXRedBlackBST<K, LJRedBlackBST.Node<K>> {
    private static final long serialVersionUID = -4441406708462880997L;
    
    protected static final class Node<K extends Comparable<? super K>>
            extends LXXRedBlackBST.Node<K, Node<K>> {
        private static final long serialVersionUID = 598007791517597838L;
        
        public long val;
        
        public Node(K key, long val, boolean red) {
            super(key, red);
            this.val = val;
        }
        
        /**
         * A new node is red by default; only the root passed in by the constructor is created
         * black.
         */
        public Node(K key, long val) {
            this(key, val, true);
        }
    }
    
    /**
     * The tree is never built empty: the first key becomes a black root.
     */
    public LJRedBlackBST(K key, long val) {
        super(new Node<>(key, val, false));
    }
    
    public final void put(K key, long val) {
        root = put(root, key, val);
        root.red = false;
    }
    
    protected final Node<K> put(Node<K> h, K key, long val) {
        if (h == null) return new Node<>(key, val);
        final int cmp = key.compareTo(h.key);
        if (cmp < 0) h.left = put(h.left, key, val);
        else if (cmp > 0) h.right = put(h.right, key, val);
        else h.val = val;
        // After the recursive insert, a red right child with a black left child is rotated left,
        // two reds in a row on the left are rotated right, and two red children are
        // colour-flipped. The order matters because each step can produce the shape the next one
        // checks.
        if (isRed(h.right) && !isRed(h.left)) h = rotateLeft(h);
        if (isRed(h.left) && isRed(h.left.left)) h = rotateRight(h);
        if (isRed(h.left) && isRed(h.right)) flipColors(h);
        // The size is recomputed last, so it counts the children left by any rotation above.
        h.size = size(h.left) + size(h.right) + 1;
        return h;
    }
    
    public final Long get(K key) {
        final Node<K> h = get(root, key);
        return h == null ? null : h.val;
    }
    
    protected final Node<K> get(Node<K> h, K key) {
        while (h != null) {
            final int cmp = key.compareTo(h.key);
            if (cmp == 0) break;
            h = cmp < 0 ? h.left : h.right;
        }
        return h;
    }
    
    public final void delete(K key) {
        if (root == null) return;
        // The recursive delete relies on the key being present, which keeps the children it
        // dereferences along the search path non-null.
        if (get(root, key) == null) return;//键不存在,无需删除
        if (!isRed(root.left) && !isRed(root.right)) root.red = true;//根结点进入234临界状态
        root = delete(root, key);
        if (root == null) return;//删除的是根结点,root置空,对齐2-3-4树
        if (!isEmpty()) root.red = false;//对齐2-3-4树
    }
    
    protected final Node<K> delete(Node<K> h, K key) {
        final int cmp = key.compareTo(h.key);
        if (cmp < 0) {
            if (!isRed(h.left) && !isRed(h.left.left)) h = moveRedLeft(h);//左子和左左孙为2结点,需要借
            h.left = delete(h.left, key);
        } else {
            if (isRed(h.left)) h = rotateRight(h);//右倾修复,左子必须为3结点,如果为2结点,则需要借或合
            if (key.compareTo(h.key) == 0 && h.right == null) return null;//无需借,右子为null时不进入234临界状态,转化为2结点,置空
            if (!isRed(h.right) && !isRed(h.right.left)) h = moveRedRight(h);//右子和右左孙为2结点,需要借
            if (key.compareTo(h.key) == 0) {//h为待删除结点
                final Node<K> min = min(h.right);//后继结点能达到的最小结点
                h.val = get(h.right, min.key).val;//转为删除右子树的最小结点
                h.key = min.key;
                h.right = deleteMin(h.right);
            } else h.right = delete(h.right, key);
        }
        return balance(h);//修复,对齐2-3-4树
    }
}
