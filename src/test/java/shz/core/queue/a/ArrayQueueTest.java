/*
 * Checks an int array queue for FIFO order and tail removal, and a concurrent array queue that
 * starts at capacity 2, for wrap-around, growth and indexed reads.
 */
package shz.core.queue.a;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ArrayQueueTest {

    @Test
    void arrayQueues() {
        IArrayQueue q = IArrayQueue.of();
        q.offer(1);
        q.offer(2);
        q.offer(3);
        assertEquals(1, q.poll());
        // Drops 3 from the tail, leaving only 2.
        q.removeTail();
        assertArrayEquals(new int[]{2}, q.toArray());

        // 容量 2 的环形队列: 先出队再入队使尾部回绕, 然后扩容
        ConcurrentLArrayQueue<Integer> c = ConcurrentLArrayQueue.of(2);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            c.offer(i);
            // Polls at i = 0, 3, ..., 18, seven times, taking 0 through 6 in order, so 7 through
            // 19 remain.
            if (i % 3 == 0) assertEquals(i / 3, c.poll());
        }
        for (int i = 7; i < 20; i++) expected.add(i);
        assertEquals(expected, c.toList());
        assertEquals(7, c.head());
        assertEquals(19, c.tail());
        // Indexed from the head: 7, 8, 9.
        assertEquals(9, c.get(2));
        c.clear();
        assertThrows(NoSuchElementException.class, c::poll);
    }
}
