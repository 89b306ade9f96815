/*
 * Tests the Comparable-keyed red-black trees. A String-keyed tree covers the ordered queries, and
 * its concurrent form covers computeIfAbsent. All ten plain and concurrent variants go through one
 * shared delete assertion. Each tree starts with a key passed to its constructor.
 */
package shz.core.st.bst.lxx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LXXRedBlackBSTTest {

    @Test
    void comparableKeyedMaps() {
        LLRedBlackBST<String, Integer> t = new LLRedBlackBST<>("m", 1);
        // The 25 letters are every letter except m, which the constructor already holds, so the
        // tree has 26 keys with their char codes as values.
        for (String s : "qwertyuiopasdfghjklzxcvbn".split("")) t.put(s, (int) s.charAt(0));
        // Removing the five vowels leaves 21 keys, which is why a, e and i are missing from the
        // results below.
        for (String s : "aeiou".split("")) t.delete(s);
        // Keys at or below g, in order: b, c, d, f, g.
        assertEquals(Arrays.asList("b", "c", "d", "f", "g"), t.keysLe("g").toList());
        assertEquals(Arrays.asList("h", "j", "k"), t.keys("h", "k").toList());
        assertEquals(3, t.size("h", "k"));
        assertEquals(21, t.size());
        // e was deleted, so floor falls to d and ceiling rises to f.
        assertEquals("d", t.floor("e"));
        assertEquals("f", t.ceil("e"));
        assertEquals((int) 'z', t.get("z"));
        assertNull(t.get("a"));

        ConcurrentLLRedBlackBST<String, Integer> c = new ConcurrentLLRedBlackBST<>("m", 1);
        // k is absent, so its value is the length of "k", 1; m already maps to 1, so the 9 is
        // never stored.
        assertEquals(1, c.computeIfAbsent("k", String::length));
        assertEquals(1, c.computeIfAbsent("m", s -> 9));
        c.put("x", 2);
        c.delete("m");
        assertEquals(Arrays.asList("k", "x"), c.keys().toList());
        // With m deleted the keys are k and x, and k is the largest key not above p.
        assertEquals("k", c.floor("p"));
        assertEquals(2, c.get("x"));
    }

    @Test
    void deleteRemovesTheGivenKey() {
        LLRedBlackBST<Integer, String> ll = new LLRedBlackBST<>(1, "v1");
        ll.put(2, "v2");
        ll.delete(2);
        assertDeleted(ll.keys().toList(), ll.get(2));
        LDRedBlackBST<Integer> ld = new LDRedBlackBST<>(1, 1);
        ld.put(2, 2);
        ld.delete(2);
        assertDeleted(ld.keys().toList(), ld.get(2));
        LFRedBlackBST<Integer> lf = new LFRedBlackBST<>(1, 1);
        lf.put(2, 2);
        lf.delete(2);
        assertDeleted(lf.keys().toList(), lf.get(2));
        LIRedBlackBST<Integer> li = new LIRedBlackBST<>(1, 1);
        li.put(2, 2);
        li.delete(2);
        assertDeleted(li.keys().toList(), li.get(2));
        LJRedBlackBST<Integer> lj = new LJRedBlackBST<>(1, 1);
        lj.put(2, 2);
        lj.delete(2);
        assertDeleted(lj.keys().toList(), lj.get(2));
        ConcurrentLLRedBlackBST<Integer, String> cll = new ConcurrentLLRedBlackBST<>(1, "v1");
        cll.put(2, "v2");
        cll.delete(2);
        assertDeleted(cll.keys().toList(), cll.get(2));
        ConcurrentLDRedBlackBST<Integer> cld = new ConcurrentLDRedBlackBST<>(1, 1);
        cld.put(2, 2);
        cld.delete(2);
        assertDeleted(cld.keys().toList(), cld.get(2));
        ConcurrentLFRedBlackBST<Integer> clf = new ConcurrentLFRedBlackBST<>(1, 1);
        clf.put(2, 2);
        clf.delete(2);
        assertDeleted(clf.keys().toList(), clf.get(2));
        ConcurrentLIRedBlackBST<Integer> cli = new ConcurrentLIRedBlackBST<>(1, 1);
        cli.put(2, 2);
        cli.delete(2);
        assertDeleted(cli.keys().toList(), cli.get(2));
        ConcurrentLJRedBlackBST<Integer> clj = new ConcurrentLJRedBlackBST<>(1, 1);
        clj.put(2, 2);
        clj.delete(2);
        assertDeleted(clj.keys().toList(), clj.get(2));
    }

    /**
     * Every variant starts with key 1 and then inserts and deletes 2, so only 1 may remain and 2
     * must read as null.
     */
    private static void assertDeleted(List<Integer> keys, Object val) {
        assertEquals(Arrays.asList(1), keys);
        assertNull(val);
    }

    @Test
    void keysOfEmptiedTreeAreEmpty() {
        LLRedBlackBST<Integer, String> t = new LLRedBlackBST<>(1, "v1");
        t.delete(1);
        assertEquals(0, t.keys().size());
        ConcurrentLLRedBlackBST<Integer, String> c = new ConcurrentLLRedBlackBST<>(1, "v1");
        c.delete(1);
        assertEquals(0, c.keys().size());
        // A write on the emptied concurrent tree must finish within five seconds.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> c.put(2, "v2"));
        assertEquals("v2", c.get(2));
    }
}
