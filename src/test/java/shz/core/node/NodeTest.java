/*
 * Exercises the linked node types, the Chain responsibility chain and ObjectPool with small
 * hand-traced cases. The first test builds a singly linked integer list, reverses it, searches it
 * and makes a loop to check loop detection. It then checks insert and poll on string nodes and CAS
 * updates on concurrent nodes. The second test checks the double-valued concurrent node.
 */
package shz.core.node;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import shz.core.structure.Chain;
import shz.core.structure.ObjectPool;

class NodeTest {

    @Test
    void linkedNodesAndTheirUsers() {
        ISNode head = ISNode.of(0);
        // addNext returns the last node it added, so last.val is 3.
        ISNode last = head.addNext(1, 2, 3);
        assertEquals(3, last.val);
        // On 0,1,2,3, last(2) is the second node from the end, which is 2.
        assertEquals(2, head.last(2).val);
        // The head node stays first and the nodes after it are reversed, giving 0,3,2,1.
        head.reverse();
        List<Integer> vals = new ArrayList<>();
        head.forEach((java.util.function.Consumer<ISNode>) n -> vals.add(n.val));
        assertEquals(Arrays.asList(0, 3, 2, 1), vals);
        assertEquals(2, head.find(n -> n.val == 2).val);
        assertNull(head.loopNode());
        // The tail 1 is pointed at head.next(2), which is the node 2. This closes the loop 2→1→2,
        // so loopNode returns the entry 2.
        head.last(1).next(head.next(2));
        assertEquals(2, head.loopNode().val);

        LSNode<String> s = LSNode.of("b");
        s.addPrev("a");
        s.next().addNext("c");
        s.poll();
        assertEquals("b", s.val);
        assertEquals("c", s.next().val);

        LDNode<String> d = LDNode.of("a");
        d.addNext("b");
        assertEquals("b", d.next().val);
        assertEquals("a", d.next().prev().val);
        d.next().poll();
        assertNull(d.next());

        ConcurrentLDNode<String> cd = ConcurrentLDNode.of("a");
        ConcurrentLDNode<String> cb = cd.addNext("b");
        // addNext inserts directly after cd, so m now sits between cd and cb.
        cd.addNext("m");
        assertEquals("m", cb.prev().val);
        assertTrue(cd.casVal("a", "z"));
        assertFalse(cd.casVal("a", "y"));
        // cd's next moves from m to cb, but cb.prev still reads m, whose prev is cd, now holding
        // "z".
        assertTrue(cd.casNext(cd.next(), cb));
        assertEquals("z", cb.prev().prev().val);

        // 责任链: 每个链处理上一个链的结果
        Chain<Integer> plus = new Chain<Integer>() {
            @Override
            public Integer execute(Integer t) {
                return t + 1;
            }
        };
        Chain<Integer> twice = new Chain<Integer>() {
            @Override
            public Integer execute(Integer t) {
                return t * 2;
            }
        };
        // doFilter runs from the head of the chain whichever link calls it: 3+1=4, then 4*2=8.
        plus.append(twice).append(Chain.of());
        assertEquals(8, twice.doFilter(3));
        assertSame(plus, twice.tail().head());

        AtomicInteger made = new AtomicInteger();
        // Releasing all three objects leaves size and idle at 2, so one released object is not
        // kept.
        ObjectPool<Integer> pool = new ObjectPool<>(made::incrementAndGet, c -> {}, 4, 2);
        List<Integer> got = new ArrayList<>();
        for (int i = 0; i < 3; i++) got.add(pool.get());
        assertEquals(3, pool.size());
        assertEquals(0, pool.idle());
        assertEquals(3, new java.util.HashSet<>(got).size());
        for (Integer e : got) pool.release(e);
        assertEquals(2, pool.size());
        assertEquals(2, pool.idle());
    }

    @Test
    void concurrentDoubleNodeLoadsAndCasesItsValue() {
        ConcurrentDDNode n = ConcurrentDDNode.of(1.0);
        assertEquals(1.0, n.val);
        assertTrue(n.casVal(1.0, 2.5));
        assertFalse(n.casVal(1.0, 3.0));
        assertEquals(2.5, n.val);
        // addNext returns the last added node, 4.0, while n.next() is the first added node, 3.0.
        assertEquals(4.0, n.addNext(3.0, 4.0).val);
        assertEquals(3.0, n.next().val);
    }
}
