/*
 * Tests ternary search tries in plain, concurrent, byte- and float-valued forms, using the same
 * queries as the R-way tries. Extra cases cover deleting absent or prefix keys, a one-character
 * key on the root, and prefix queries and computeIfAbsent that must follow every character of the
 * key.
 */
package shz.core.st.tst;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import shz.core.queue.a.LArrayQueue;

class TSTTest {

    private static Set<Object> set(LArrayQueue<?> q) {
        Set<Object> s = new HashSet<>();
        q.forEach(e -> s.add(e instanceof char[] ? new String((char[]) e) : e));
        return s;
    }

    private static char[] c(String s) {
        return s.toCharArray();
    }

    @Test
    void ternarySearchTries() {
        LTST<String> t = LTST.of();
        t.put(c("ab"), "x");
        t.put(c("abc"), "y");
        t.put(c("ca"), "z");
        assertEquals("x", t.get(c("ab")));
        assertNull(t.get(c("a")));
        assertEquals(new HashSet<>(Arrays.asList("ab", "abc", "ca")), set(t.getChars(null, 0)));
        // The filter tests values, so "z"::equals keeps only ca.
        assertEquals(new HashSet<>(Arrays.asList("ca")), set(t.getChars("z"::equals, 0)));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), set(t.getByPrefix(c("a"))));
        t.delete(c("ab"));
        assertNull(t.get(c("ab")));
        assertEquals(new HashSet<>(Arrays.asList("y", "z")), set(t.getAll()));

        ConcurrentLTST<String> ct = ConcurrentLTST.of();
        ct.put(c("ab"), "x");
        ct.put(c("abc"), "y");
        assertEquals("w", ct.computeIfAbsent(c("ba"), k -> "w"));
        assertEquals("x", ct.get(c("ab")));
        assertEquals(new HashSet<>(Arrays.asList("ab", "abc", "ba")), set(ct.getChars(null, 0)));
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), set(ct.getByPrefix(c("a"))));
        ct.delete(c("abc"));
        assertEquals(new HashSet<>(Arrays.asList("x", "w")), set(ct.getAll()));
    }

    @Test
    void deleteRemovesTheWholeKeyOnly() {
        LTST<String> t = LTST.of();
        ConcurrentLTST<String> ct = ConcurrentLTST.of();
        for (String k : new String[]{"ab", "c", "b", "a"}) {
            t.put(c(k), k);
            ct.put(c(k), k);
        }
        // 不存在的键不影响其他键
        t.delete(c("ac"));
        ct.delete(c("ac"));
        assertEquals("c", t.get(c("c")));
        assertEquals("c", ct.get(c("c")));
        t.put(c("ac"), "ac");
        ct.put(c("ac"), "ac");
        // Deleting a removes only that key: ab, which runs through a, must survive, as the key
        // list below checks.
        for (String k : new String[]{"ac", "a"}) {
            t.delete(c(k));
            ct.delete(c(k));
            assertNull(t.get(c(k)));
            assertNull(ct.get(c(k)));
        }
        assertEquals(new HashSet<>(Arrays.asList("ab", "b", "c")), set(t.getChars(null, 0)));
        assertEquals(new HashSet<>(Arrays.asList("ab", "b", "c")), set(ct.getChars(null, 0)));
    }

    @Test
    void getAllKeepsTheKeyEndingOnTheRoot() {
        LTST<String> t = LTST.of();
        t.put(c("a"), "A");
        // A one-character key ends on the root itself, and getAll must still report its value.
        assertEquals(new HashSet<>(Arrays.asList("A")), set(t.getAll()));
        ConcurrentBTST b = ConcurrentBTST.of();
        b.put(c("b"), (byte) 1);
        b.put(c("ba"), (byte) 2);
        // b ends on the root, and getAll returns its value before that of ba.
        assertArrayEquals(new byte[]{1, 2}, b.getAll().toArray());
        // Prefix b returns only longer keys, so the value at b itself is left out.
        assertArrayEquals(new byte[]{2}, b.getByPrefix(c("b")).toArray());
    }

    @Test
    void prefixAndComputeIfAbsentFollowTheWholeKey() {
        BTST b = BTST.of();
        b.put(c("ab"), (byte) 1);
        b.put(c("ac"), (byte) 2);
        b.put(c("abd"), (byte) 3);
        // ac shares a with ab, but the prefix must match both characters, and the value at ab
        // itself is excluded, so only 3 from abd remains.
        assertArrayEquals(new byte[]{3}, b.getByPrefix(c("ab")).toArray());
        ConcurrentFTST f = ConcurrentFTST.of();
        f.put(c("a"), 1f);
        // a exists but ab does not, so the whole key must be found missing and 2 stored under ab.
        assertEquals(2f, f.computeIfAbsent(c("ab"), k -> 2f));
        assertEquals(2f, f.get(c("ab")));
    }
}
