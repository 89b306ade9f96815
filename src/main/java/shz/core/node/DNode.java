/*
 * A self-typed doubly linked node interface with default splice, unlink and walk operations, built
 * only on the four link accessors. The defaults do plain reads and writes with no synchronization,
 * and implementations may override them. Searches and walks start at this node itself and follow
 * next or prev until null.
 */
package shz.core.node;

import java.io.Serializable;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 双向链表节点
 */
public interface DNode<T extends DNode<T>> extends Serializable {

    T next();

    void next(T node);

    T prev();

    void prev(T node);

    @SuppressWarnings("unchecked")
    default T addNext(T node) {
        node.prev((T) this);
        node.next(next());
        // next() here still returns the old successor, because this node's own link is changed
        // only on the following line.
        if (next() != null) next().prev(node);
        next(node);
        return node;
    }

    @SuppressWarnings("unchecked")
    default T addPrev(T node) {
        node.prev(prev());
        node.next((T) this);
        // For example, with A<->B, B.addPrev(N) sets N's links, then A.next to N, then B.prev to
        // N, giving A<->N<->B.
        if (prev() != null) prev().next(node);
        prev(node);
        return node;
    }

    default void poll() {
        if (prev() != null) prev().next(next());
        if (next() != null) next().prev(prev());
        // Once the neighbours are joined, this node's own links are cleared so it no longer points
        // into the list.
        prev(null);
        next(null);
    }

    @SuppressWarnings("unchecked")
    default T findNext(Predicate<? super T> predicate) {
        // A null predicate yields null without walking. The node itself is the first one tested.
        if (predicate == null) return null;
        for (T next = (T) this; next != null; next = next.next()) if (predicate.test(next)) return next;
        return null;
    }

    @SuppressWarnings("unchecked")
    default T findPrev(Predicate<? super T> predicate) {
        if (predicate == null) return null;
        for (T prev = (T) this; prev != null; prev = prev.prev()) if (predicate.test(prev)) return prev;
        return null;
    }

    @SuppressWarnings("unchecked")
    default void forEachNext(Predicate<? super T> predicate) {
        if (predicate == null) return;
        // Returning true from the predicate ends the walk, so it acts as a "stop here" signal
        // rather than a filter.
        for (T next = (T) this; next != null && !predicate.test(next); next = next.next()) ;
    }

    @SuppressWarnings("unchecked")
    default void forEachPrev(Predicate<? super T> predicate) {
        if (predicate == null) return;
        for (T prev = (T) this; prev != null && !predicate.test(prev); prev = prev.prev()) ;
    }

    @SuppressWarnings("unchecked")
    default void forEachNext(Consumer<? super T> consumer) {
        if (consumer == null) return;
        // The consumer sees this node first, then each successor until a null link.
        for (T next = (T) this; next != null; next = next.next()) consumer.accept(next);
    }

    @SuppressWarnings("unchecked")
    default void forEachPrev(Consumer<? super T> consumer) {
        if (consumer == null) return;
        for (T prev = (T) this; prev != null; prev = prev.prev()) consumer.accept(prev);
    }

}
