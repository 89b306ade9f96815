/*
 * Links handlers into a doubly linked sequence, each wrapping itself in a node so that neighbours
 * are reached through the node's prev and next values. Both run methods first walk to the head and
 * then pass a value through each execute in order; subclasses override execute, which by default
 * returns its input.
 */
package shz.core.structure;

import java.io.Serializable;

import shz.core.node.LDNode;

/**
 * 基于双向链表实现的责任链
 * 
 *
 * @param <T> 参数类型
 */
public class Chain<T>
        implements Serializable {

    private static final long serialVersionUID = -2319683066926999009L;

    private final LDNode<Chain<T>> node;

    protected Chain() {
        node = LDNode.of(this);
    }

    /**
     * 构建一个责任链
     *
     * @param <T> 处理的数据类型
     * @return {@link Chain}
     */
    public static <T> Chain<T> of() {
        return new Chain<T>();
    }

    /**
     * 在责任链后追加链
     *
     * @param next 链
     * @return next
     */
    public final Chain<T> append(
            Chain<T> next) {
        node.addNext(next.node);
        // Returning next lets calls be strung as a.append(b).append(c).
        return next;
    }

    // 头链
    public final Chain<T> head() {
        // Recursive, so stack depth grows with the number of links before this one.
        if (node.prev() == null) return this;
        return node.prev().val.head();
    }

    // 尾链
    public final Chain<T> tail() {
        if (node.next() == null) return this;
        return node.next().val.tail();
    }

    public T execute(T t) {
        return t;
    }

    /**
     * 从头链开始依次处理，每个链的结果作为下一个链的参数
     *
     * @param t 参数
     * @return 最终结果
     */
    public final T doFilter(T t) {
        Chain<T> head = head();
        T execute = head.execute(t);
        // Each result becomes the next call's input; doDuty below stops at the first null instead.
        while (head.node.next() != null && (head = head.node.next().val) != null) {
            execute = head.execute(execute);
        }
        return execute;
    }

    /**
     * 从头链开始依次处理[结果若出现null，则不进行下一次处理]
     *
     * @param t 参数
     */
    public final void doDuty(T t) {
        Chain<T> head = head();
        T execute = head.execute(t);
        if (execute == null) return;
        while (head.node.next() != null && (head = head.node.next().val) != null) {
            execute = head.execute(execute);
            if (execute == null) return;
        }
    }
}
