/*
 * Base of the trie symbol tables: a node tree whose child arrays have one slot per dict char, with
 * charIndex giving a char's slot. Subclasses create root and hold the values. This class supplies
 * the path walk, delete, and getChars0, which rebuilds matching keys during a depth-first walk.
 */
package shz.core.st.triest;

import java.io.Serializable;
import java.util.function.Predicate;

import shz.core.queue.a.CArrayQueue;
import shz.core.queue.a.LArrayQueue;
import shz.core.stack.a.ZArrayStack;
import shz.core.stack.l.LLinkedStack;
import shz.core.structure.CharIndex;
import shz.core.tag.cxx.CLTag;

public abstract class TrieST<T extends TrieST.Node<T>> implements Serializable {

    private static final long serialVersionUID = 7079558119333951593L;

    protected final CharIndex charIndex;
    /**
     * Width of every child array; all child loops run over slots 0 to len-1.
     */
    protected final int len;

    protected T root;

    protected static abstract class Node<T extends Node<T>> implements
            Serializable {

        private static final long serialVersionUID = 1338194703051755692L;
        public T[] next;
        public boolean leaf;

        protected Node(T[] next) {
            this.next = next;
        }

    }

    protected TrieST(char[] dict) {
        this.charIndex = CharIndex.of(dict);
        this.len = dict.length;
    }

    /**
     * The parameter len shadows the field and counts how many chars of key to follow. Returns null
     * at the first empty slot, and returns cur itself when len is 0.
     */
    protected final T get(
            T cur
            , /* not null */
            char[] key, int len) {
        for (int d = 0; d < len; d++) {
            cur = cur.next[charIndex.idx(key[d])];
            if (cur == null) {
                break;
            }
        }
        return cur;
    }

    /**
     * leaf is cleared, so get then returns null, and an end node without children is unlinked. An
     * unknown key does nothing. key must not be empty, since its last index would be -1.
     */
    public final void delete(
            /* not null */
            char[] key) {
        // 到中缀的倒数第 2 个节点
        T cur1 = get(root, key, key.length - 1);
        if (cur1 == null) return;
        int i = charIndex.idx(key[key.length - 1]);
        T cur2 = cur1.next[i];
        if (cur2 == null) return;
        // 释放结尾字符
        cur2.leaf = false;
        // 若末尾节点没有后代，删除整个后缀
        if (cur2.next == null || !hasChild(cur2)) {
            cur1.next[i] = null;
        }
    }

    private boolean hasChild(T cur) {
        for (int j = 0; j < len; j++) {
            if (cur.next[j] != null) return true;
        }
        return false;
    }

    /**
     * Keys come out parent before descendants and highest slot first at each level, and the empty
     * key is never reported. The stack holds the char-and-node pairs still to visit. key holds the
     * chars of the current path. remove keeps one false per pending child above a true marker for
     * its level. limit caps the count only when positive.
     */
    protected final LArrayQueue<char[]> getChars0(
            Predicate<? super T> filter
            , int limit) {
        LArrayQueue<char[]> r = LArrayQueue.of();
        CArrayQueue key = CArrayQueue.of();
        // 字符栈
        LLinkedStack<CLTag<T>> stack = LLinkedStack.of();
        // 标记节点是否要出栈以进入前一层
        ZArrayStack remove = ZArrayStack.of();
        // 开始遍历
        push(stack, root, remove);
        while (!stack.isEmpty()) {
            if (limit > 0 && r.size() >= limit) {
                break;
            }
            CLTag<T> pop = stack.pop();
            // Drops this child's false marker, so remove shows true on top once all siblings at a
            // level are used.
            remove.pop();
            // 取字符
            key.offer(pop.tag);
            // 符合条件的入队
            if (pop.data.leaf && filter.test(pop.data)) {
                r.offer(key.toArray());
            }
            // 向前一层移
            if (!push(stack, pop.data, remove)) {
                key.removeTail();
                // 到了空节点回去前一层
                while (remove.size() > 1 && remove.peek()) {
                    remove.pop();
                    key.removeTail();
                }
            }
        }
        return r;
    }

    // 触底返回 false
    private boolean push(LLinkedStack<CLTag<T>> stack, T cur
            , ZArrayStack remove) {
        // 触底，去前一层
        if (cur.next == null) {
            return false;
        }
        // 所有的都要弹栈
        remove.push(true);
        boolean first = false;
        for (int i = 0; i < len; i++) {
            if (cur.next[i] != null) {
                first = true;
                stack.push(new CLTag<>(charIndex.chars[i], cur.next[i]));
                remove.push(false);
            }
        }
        // No child was found, so the level marker is taken back and the caller steps up.
        if (!first) remove.pop();
        return first;
    }

}
