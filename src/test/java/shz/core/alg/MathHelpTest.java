/*
 * Checks MathHelp's number-theory helpers, permutation and combination counts, the callback
 * enumerators and the BigInteger floor square root against small hand-worked values.
 */
package shz.core.alg;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MathHelpTest {

    @Test
    void numberTheoryPermutationsAndCombinations() {
        assertEquals(6, MathHelp.gcd(12, 18));
        assertEquals(36, MathHelp.lcm(12, 18));
        assertTrue(MathHelp.isPrime(97));
        assertFalse(MathHelp.isPrime(91));
        assertTrue(MathHelp.isPrime(BigInteger.valueOf(97)));
        // divide(-7, 2) is expected to give {-3, -1}: the quotient is truncated toward zero and
        // the remainder takes the dividend's sign, as Java's / and % do.
        assertArrayEquals(new int[]{-3, -1}, MathHelp.divide(-7, 2));
        // euler(12) = 4 counts 1, 5, 7 and 11; 3 is the least primitive root of 7 because its
        // powers mod 7 run 3, 2, 6, 4, 5, 1 and cover every nonzero residue.
        assertEquals(BigInteger.valueOf(4), MathHelp.euler(BigInteger.valueOf(12)));
        assertEquals(BigInteger.valueOf(3), MathHelp.minPrimitiveRoot(BigInteger.valueOf(7)));
        assertEquals(20, MathHelp.perm(5, 2));
        assertEquals(10, MathHelp.comb(5, 2));

        List<String> perms = new ArrayList<>();
        // The callback gets the current arrangement, and arrangements come out in order of source
        // position: ab, ac, ba, bc, ca, cb.
        MathHelp.perm("abc".toCharArray(), 2, (stop, a) -> perms.add(new String(a)));
        assertEquals(List.of("ab", "ac", "ba", "bc", "ca", "cb"), perms);
        List<String> combs = new ArrayList<>();
        MathHelp.comb(new String[]{"a", "b", "c"}, 2, (stop, a) -> {
            combs.add(a[0] + a[1]);
            // Setting stop once two combinations are collected ends the enumeration, so bc is
            // never produced.
            stop.set(combs.size() == 2);
        });
        assertEquals(List.of("ab", "ac"), combs);
    }

    @Test
    void sqrtIsFloorAndCombEdgesAreOne() {
        assertEquals(BigInteger.valueOf(2), MathHelp.sqrt(BigInteger.valueOf(8)));
        assertEquals(BigInteger.valueOf(3), MathHelp.sqrt(BigInteger.valueOf(15)));
        assertEquals(BigInteger.valueOf(4), MathHelp.sqrt(BigInteger.valueOf(16)));
        assertEquals(1, MathHelp.comb(5, 0));
        assertEquals(1, MathHelp.comb(5, 5));
    }

    @Test
    void gcdOfZeroAndLcmBeyondTheProduct() {
        assertEquals(5, MathHelp.gcd(0, 5));
        assertEquals(5, MathHelp.gcd(5, 0));
        // The product 2^80 does not fit in a long, so this passes only if lcm never forms the full
        // product.
        assertEquals(1L << 40, MathHelp.lcm(1L << 40, 1L << 40));
    }
}
