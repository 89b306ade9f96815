/*
 * Checks the int-keyed red-black trees, plain and concurrent, on lookups, floor and ceiling,
 * inclusive key ranges and deletion. It also checks that a tree emptied by delete still answers
 * keys() and accepts writes.
 */
package shz.core.st.bst.ixx;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IXXRedBlackBSTTest {

    @Test
    void intKeyedMaps() {
        IJRedBlackBST t = IJRedBlackBST.of(5, 50L);
        t.put(3, 30L);
        t.put(8, 80L);
        assertEquals(30L, t.get(3));
        assertNull(t.get(4));
        assertEquals(5, t.floor(7));
        assertEquals(8, t.ceil(6));
        assertArrayEquals(new int[]{3, 5, 8}, t.keys().toArray());
        // The range 4..9 is inclusive and keeps only stored keys, here 5 and 8.
        assertArrayEquals(new int[]{5, 8}, t.keys(4, 9).toArray());
        assertEquals(2, t.size(4, 9));
        t.delete(5);
        assertArrayEquals(new int[]{3, 8}, t.keys().toArray());
        assertEquals(2, t.size());

        // 乱序插入 0..19 后删除偶数键, 走遍旋转与借位
        ConcurrentIJRedBlackBST c = ConcurrentIJRedBlackBST.of(0, 0L);
        // Since 7 and 20 share no factor, i*7%20 for i=1..19 visits 1..19 once each in scrambled
        // order, and each value is ten times its key.
        for (int i = 1; i < 20; i++) c.put(i * 7 % 20, i * 7 % 20 * 10L);
        for (int i = 0; i < 20; i += 2) c.delete(i);
        assertArrayEquals(new int[]{1, 3, 5, 7, 9, 11, 13, 15, 17, 19}, c.keys().toArray());
        assertEquals(70L, c.get(7));
        assertNull(c.get(8));
        assertEquals(7, c.floor(8));
        assertEquals(9, c.ceil(8));
        assertEquals(3, c.size(4, 9));
        // Key 4 is absent, so the function runs and its result is stored and returned; key 7
        // exists, so its stored 70 comes back instead of 0.
        assertEquals(5L, c.computeIfAbsent(4, k -> 5L));
        assertEquals(70L, c.computeIfAbsent(7, k -> 0L));
        assertArrayEquals(new int[]{3, 4, 5}, c.keys(2, 6).toArray());
    }

    @Test
    void keysOfEmptiedTreeAreEmpty() {
        IJRedBlackBST t = IJRedBlackBST.of(1, 1L);
        t.delete(1);
        assertEquals(0, t.keys().size());
        ConcurrentIJRedBlackBST c = ConcurrentIJRedBlackBST.of(1, 1L);
        c.delete(1);
        assertEquals(0, c.keys().size());
        // 读锁若未释放, 此写操作将永远阻塞
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> c.put(2, 2L));
        assertEquals(2L, c.get(2));
    }
}
