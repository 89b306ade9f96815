/*
 * Mirrors the int-keyed checks for long keys. It uses a generic-valued tree after deleting the key
 * it was built with, and a concurrent long-to-long tree built in scrambled order and then thinned
 * to odd keys.
 */
package shz.core.st.bst.jxx;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JXXRedBlackBSTTest {

    @Test
    void longKeyedMaps() {
        JLRedBlackBST<String> t = JLRedBlackBST.of(5L, "e");
        t.put(3L, "c");
        t.put(8L, "h");
        t.delete(5L);
        assertArrayEquals(new long[]{3, 8}, t.keys().toArray());
        assertEquals("h", t.get(8L));
        assertEquals(3L, t.floor(7L));

        ConcurrentJJRedBlackBST c = ConcurrentJJRedBlackBST.of(0L, 0L);
        // Here the value is the loop index, not the key: key 7 comes from i=1, so get(7) is 1.
        for (long i = 1; i < 20; i++) c.put(i * 7 % 20, i);
        for (long i = 0; i < 20; i += 2) c.delete(i);
        assertArrayEquals(new long[]{1, 3, 5, 7, 9, 11, 13, 15, 17, 19}, c.keys().toArray());
        assertEquals(1L, c.get(7L));
        assertEquals(9L, c.ceil(8L));
        assertEquals(3, c.size(4L, 9L));
        assertArrayEquals(new long[]{5, 7, 9}, c.keys(4L, 9L).toArray());
        // Key 4 was deleted, so the function runs on the key and stores 4.
        assertEquals(4L, c.computeIfAbsent(4L, k -> k));
    }

    @Test
    void keysOfEmptiedTreeAreEmpty() {
        JJRedBlackBST t = JJRedBlackBST.of(1L, 1L);
        t.delete(1L);
        assertEquals(0, t.keys().size());
        ConcurrentJJRedBlackBST c = ConcurrentJJRedBlackBST.of(1L, 1L);
        c.delete(1L);
        assertEquals(0, c.keys().size());
        // Fails rather than stalls if the emptied concurrent tree never lets the write through.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> c.put(2L, 2L));
        assertEquals(2L, c.get(2L));
    }
}
