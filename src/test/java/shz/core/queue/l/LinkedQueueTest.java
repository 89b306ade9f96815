/*
 * Checks FIFO order, head, tail and size for a generic linked queue and for a concurrent linked
 * queue of long values, including snapshots taken after a poll.
 */
package shz.core.queue.l;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LinkedQueueTest {

    @Test
    void linkedQueues() {
        LLinkedQueue<String> q = LLinkedQueue.of();
        q.offer("a");
        q.offer("b");
        q.offer("c");
        assertEquals("a", q.poll());
        assertEquals(Arrays.asList("b", "c"), q.toList());
        assertEquals("c", q.tail());

        ConcurrentJLinkedQueue c = ConcurrentJLinkedQueue.of();
        c.offer(1L);
        c.offer(2L);
        assertEquals(1L, c.poll());
        c.offer(3L);
        // An offer after a poll keeps order: 2 then 3.
        assertArrayEquals(new long[]{2, 3}, c.toArray());
        assertEquals(2L, c.head());
        assertEquals(2, c.size());
    }
}
