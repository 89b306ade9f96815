/*
 * Checks min and max priority queues, plain and concurrent, all built on natural order, and the
 * ToList, ToMap and PageInfo helpers that keep only top or paged elements. Each queue takes the
 * same twelve values, so one expected list per direction serves all four.
 */
package shz.core.queue.p;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import shz.core.ToList;
import shz.core.ToMap;
import shz.core.model.PageInfo;
import shz.core.tag.ixx.ILTag;

class RBBSTPQueueTest {

    private static final Comparator<Integer> NAT = Comparator.naturalOrder();

    @Test
    void priorityQueues() {
        // MinPQueue 先取出比较器排在最后的元素, MaxPQueue 先取出排在最前的
        MinPQueue<Integer> min = MinPQueue.of(NAT);
        MaxPQueue<Integer> max = MaxPQueue.of(NAT);
        ConcurrentMinPQueue<Integer> cmin = ConcurrentMinPQueue.of(NAT);
        ConcurrentMaxPQueue<Integer> cmax = ConcurrentMaxPQueue.of(NAT);
        for (int i = 0; i < 12; i++) {
            // 5 and 12 are coprime, so i * 5 % 12 hits 0..11 once each; halving gives each of 0..5
            // twice, e.g. i = 1 gives 5 / 2 = 2.
            int e = i * 5 % 12 / 2;
            min.offer(e);
            max.offer(e);
            cmin.offer(e);
            cmax.offer(e);
        }
        List<Integer> desc = Arrays.asList(5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0);
        List<Integer> asc = new ArrayList<>(desc);
        java.util.Collections.reverse(asc);
        assertEquals(5, min.peek());
        assertEquals(0, max.peek());
        assertEquals(desc, min.toList());
        assertEquals(asc, max.toList());
        // Takes the first three in poll order (5, 5, 4) and returns them reversed.
        assertEquals(Arrays.asList(4, 5, 5), min.reverse(3));
        // First three in poll order.
        assertEquals(Arrays.asList(0, 0, 1), cmax.toList(3));
        assertEquals(asc, cmin.reverse());
        List<Integer> polled = new ArrayList<>(), cpolled = new ArrayList<>();
        while (min.size() > 0) polled.add(min.poll());
        while (cmax.size() > 0) cpolled.add(cmax.poll());
        assertEquals(desc, polled);
        assertEquals(asc, cpolled);
        // An empty queue returns null instead of throwing.
        assertNull(min.poll());
        assertEquals(5, cmin.poll());
        assertEquals(0, max.poll());
        // cmin and max were only read before, so they still held all twelve; each single poll
        // leaves eleven.
        assertEquals(11, cmin.size());
    }

    @Test
    void topNAndPagesUseTheQueues() {
        // Keeps the three smallest, ascending.
        assertEquals(Arrays.asList(1, 2, 3), ToList.topN(Arrays.asList(5, 1, 9, 4, 7, 2, 8, 3, 6), 3, null, NAT));
        List<Integer> data = Arrays.asList(5, 1, 9, 4, 7, 2, 8, 3, 6);
        // Grouped by parity with two kept per group: evens 2, 4 and odds 1, 3.
        Map<Integer, List<Integer>> top = ToMap.topN(data, e -> new ILTag<>(2, e % 2), null, NAT);
        Map<Integer, List<Integer>> expected = new HashMap<>();
        expected.put(0, Arrays.asList(2, 4));
        expected.put(1, Arrays.asList(1, 3));
        assertEquals(expected, top);
        // The smallest value per parity.
        Map<Integer, Integer> one = ToMap.topOne(data, e -> e % 2, null, NAT);
        assertEquals(2, one.get(0));
        assertEquals(1, one.get(1));

        List<Integer> all = IntStream.rangeClosed(1, 15).boxed().collect(Collectors.toList());
        java.util.Collections.shuffle(all, new java.util.Random(7));
        PageInfo<Integer> page = PageInfo.of(1, 5);
        // Pages are visited out of order and page 2 twice; each must hold the sorted values p * 5
        // - 4 to p * 5 (page 3 is 11..15) whatever the shuffle.
        for (int p : new int[]{1, 2, 3, 2}) {
            page.setPage(p);
            page.page(all, null, Objects::equals, NAT);
            assertEquals(IntStream.rangeClosed(p * 5 - 4, p * 5).boxed().collect(Collectors.toList()), page.getData(), "page " + p);
        }
    }
}
