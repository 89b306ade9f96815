/*
 * Exercises the generic binary search tree and the sorted-source merger. Each BST is seeded
 * through its constructor, then checked for ordered queries, rank selection and deletion against
 * hand-built key lists. The merge test feeds suppliers that end with null and collects the merged
 * output through a consumer.
 */
package shz.core.st.bst;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class BSTTest {

    @Test
    void bstWithComparator() {
        BST<Integer, String> t = new BST<>(5, "five", Comparator.naturalOrder());
        // The keys are now 1,3,4,5,7,8,9, and the checks below are traced on this list.
        for (int k : new int[]{3, 8, 1, 4, 7, 9}) t.put(k, "v" + k);
        assertEquals(Arrays.asList(1, 3, 4, 5, 7, 8, 9), t.keys());
        // Bounds are inclusive and need not be stored keys: 2..7 covers 3,4,5,7.
        assertEquals(4, t.size(2, 7));
        assertEquals(Arrays.asList(3, 4, 5, 7), t.keys(2, 7));
        assertEquals(5, t.floor(6));
        assertEquals(7, t.ceil(6));
        // Rank counts from 1: the third smallest of 1,3,4,5 is 4.
        assertEquals(4, t.select(3));
        assertEquals("v4", t.get(4));
        t.delete(3);
        t.delete(5);
        assertEquals(Arrays.asList(1, 4, 7, 8, 9), t.keys());
        assertNull(t.get(5));
        // With 3 and 5 gone the list is 1,4,7,8,9, so rank 3 moves to 7.
        assertEquals(7, t.select(3));
    }

    @SuppressWarnings("unchecked")
    @Test
    void loserAndWinnerTreesMergeSortedSources() {
        // Runs the same merge under both values of the flag passed to of.
        for (boolean win : new boolean[]{true, false}) {
            Iterator<Integer>[] its = new Iterator[]{Arrays.asList(4, 7).iterator(), Arrays.asList(5, 8).iterator(), Arrays.asList(6, 9).iterator()};
            Supplier<Integer>[] sources = new Supplier[3];
            for (int i = 0; i < 3; i++) {
                Iterator<Integer> it = its[i];
                // A supplier returns null once its iterator is empty, which marks that source as
                // finished.
                sources[i] = () -> it.hasNext() ? it.next() : null;
            }
            List<Integer> out = new ArrayList<>();
            // The array length matches the number of sources, and its values appear in the merged
            // output.
            LWBST.of(new Integer[]{1, 2, 3}, Comparator.<Integer>naturalOrder(), win).sort(sources, out::add);
            assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9), out);
            // 单一来源
            Iterator<Integer> one = Arrays.asList(2, 3).iterator();
            out.clear();
            LWBST.of(new Integer[]{1}, Comparator.<Integer>naturalOrder(), win)
                    .sort(new Supplier[]{() -> one.hasNext() ? one.next() : null}, out::add);
            assertEquals(Arrays.asList(1, 2, 3), out);
        }
    }

    @Test
    void bstWithoutComparatorUsesNaturalOrder() {
        BST<String, Integer> t = new BST<>("m", 1);
        t.put("c", 2);
        t.put("x", 3);
        assertEquals(Arrays.asList("c", "m", "x"), t.keys());
        assertEquals(2, t.get("c"));
    }
}
