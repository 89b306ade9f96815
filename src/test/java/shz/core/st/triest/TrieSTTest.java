/*
 * Tests the R-way tries over a fixed character array, in plain, concurrent and byte-valued forms.
 * It covers insert, lookup, key and prefix queries, deletion, the empty key, and removal of a node
 * left without children.
 */
package shz.core.st.triest;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import shz.core.queue.a.LArrayQueue;

class TrieSTTest {

    /**
     * Key queries return char arrays, whose equals is identity, so each one is turned into a
     * String before it enters the set.
     */
    private static Set<Object> set(LArrayQueue<?> q) {
        Set<Object> s = new HashSet<>();
        q.forEach(e -> s.add(e instanceof char[] ? new String((char[]) e) : e));
        return s;
    }

    @Test
    void rWayTries() {
        LTrieST<String> t = LTrieST.of("abc".toCharArray());
        t.put("ab".toCharArray(), "x");
        t.put("abc".toCharArray(), "y");
        t.put("ca".toCharArray(), "z");
        assertEquals("x", t.get("ab".toCharArray()));
        assertNull(t.get("a".toCharArray()));
        // A null filter with 0 yields every key; the filter tests stored values, so "y"::equals
        // keeps only abc.
        assertEquals(new HashSet<>(Arrays.asList("ab", "abc", "ca")), set(t.getChars(null, 0)));
        assertEquals(new HashSet<>(Arrays.asList("abc")), set(t.getChars("y"::equals, 0)));
        // Values of keys extending a: ab and abc, but not ca.
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), set(t.getByPrefix("a".toCharArray())));
        t.delete("ab".toCharArray());
        assertNull(t.get("ab".toCharArray()));
        assertEquals(new HashSet<>(Arrays.asList("y", "z")), set(t.getAll()));

        ConcurrentLTrieST<String> c = ConcurrentLTrieST.of("abc".toCharArray());
        c.put("ab".toCharArray(), "x");
        c.put("abc".toCharArray(), "y");
        assertEquals("w", c.computeIfAbsent("ba".toCharArray(), k -> "w"));
        assertEquals("x", c.get("ab".toCharArray()));
        assertEquals(new HashSet<>(Arrays.asList("ab", "abc", "ba")), set(c.getChars(null, 0)));
        // The second argument caps the result: 2 gives two of the three keys, where 0 gave all of
        // them.
        assertEquals(2, c.getChars(null, 2).size());
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), set(c.getByPrefix("a".toCharArray())));
        c.delete("abc".toCharArray());
        assertEquals(new HashSet<>(Arrays.asList("x", "w")), set(c.getAll()));
    }

    @Test
    void getAllKeepsTheEmptyKey() {
        BTrieST b = BTrieST.of("ab".toCharArray());
        b.put(new char[0], (byte) 1);
        b.put("a".toCharArray(), (byte) 2);
        // The empty key is stored on the root and comes first, before the value under a.
        assertArrayEquals(new byte[]{1, 2}, b.getAll().toArray());
        // The prefix query returns only longer keys, so the value stored at a itself is left out.
        assertArrayEquals(new byte[0], b.getByPrefix("a".toCharArray()).toArray());
        ConcurrentLTrieST<String> c = ConcurrentLTrieST.of("ab".toCharArray());
        c.put(new char[0], "e");
        assertEquals(new HashSet<>(Arrays.asList("e")), set(c.getAll()));
    }

    @Test
    void deletePrunesAnEndNodeWithoutChildren() {
        LTrieST<String> t = LTrieST.of("ab".toCharArray());
        ConcurrentLTrieST<String> c = ConcurrentLTrieST.of("ab".toCharArray());
        t.put("ab".toCharArray(), "x");
        c.put("ab".toCharArray(), "x");
        t.delete("ab".toCharArray());
        c.delete("ab".toCharArray());
        // Children are indexed by position in the array given to of, so for ab the path is next[0]
        // then next[1]; after the delete that node must be gone in both tries.
        assertNull(t.root.next[0].next[1]);
        assertNull(c.root.next[0].next[1]);
    }
}
