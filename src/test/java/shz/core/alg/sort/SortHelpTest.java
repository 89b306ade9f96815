/*
 * Runs each int sort on a copy of the same 200 values in 0..999, seeded with 7 so that failures
 * repeat, and compares each result with Arrays.sort. It then sorts five three-letter strings with
 * LSD over 3 characters and with string quicksort, and expects both to give lexicographic order.
 */
package shz.core.alg.sort;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Random;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class SortHelpTest {

    @Test
    void everySortMatchesArraysSort() {
        int[] src = new Random(7).ints(200, 0, 1000).toArray();
        int[] expected = src.clone();
        Arrays.sort(expected);
        for (Consumer<int[]> sort : Arrays.<Consumer<int[]>>asList(SortHelp::bubble, SortHelp::selection,
                SortHelp::insertion, SortHelp::shell, SortHelp::quick, SortHelp::mergeUb, SortHelp::mergeBu,
                SortHelp::heap, SortHelp::radix, SortHelp::count, a -> SortHelp.bucket(a, 50))) {
            int[] a = src.clone();
            sort.accept(a);
            assertArrayEquals(expected, a);
        }
        String[] s = {"dab", "cab", "fad", "bad", "ace"};
        String[] l = s.clone();
        SortHelp.lsd(l, 3);
        SortHelp.quick(s);
        assertArrayEquals(new String[]{"ace", "bad", "cab", "dab", "fad"}, l);
        assertArrayEquals(l, s);
    }
}
