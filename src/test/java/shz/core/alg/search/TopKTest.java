/*
 * Checks that bfprt returns the k-th smallest element with k counted from 1, including both ends
 * of the sorted order 1, 2, 4, 7, 8, 9.
 */
package shz.core.alg.search;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TopKTest {

    @Test
    void bfprtSelectsKthSmallest() {
        assertEquals(4, TopK.bfprt(new int[]{7, 2, 9, 4, 1, 8}, 3));
        assertEquals(1, TopK.bfprt(new int[]{7, 2, 9, 4, 1, 8}, 1));
        assertEquals(9, TopK.bfprt(new int[]{7, 2, 9, 4, 1, 8}, 6));
    }
}
