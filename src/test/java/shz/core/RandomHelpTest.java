/*
 * Checks RandomHelp's output shapes. The fixed seed 3 makes every run repeatable.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class RandomHelpTest {

    @Test
    void stringsDigitsAndSplits() {
        Random rng = new Random(3);
        assertTrue(RandomHelp.randomString(8, rng).matches("[0-9A-Za-z]{8}"));
        assertTrue(new String(RandomHelp.randomChars(5, new char[]{'x', 'y'}, rng)).matches("[xy]{5}"));
        // Three integer digits mean the first digit is 1-9. With zero integer digits the value
        // starts "0.".
        assertTrue(RandomHelp.randomDigit(3, 2, rng).matches("[1-9]\\d{2}\\.\\d{2}"));
        assertTrue(RandomHelp.randomDigit(0, 2, rng).matches("0\\.\\d{2}"));
        for (int i = 0; i < 20; i++) {
            // Over 20 rounds, 10 is split into 3 non-negative parts that always sum to 10.
            int[] parts = RandomHelp.random(10, 3, rng);
            assertEquals(3, parts.length);
            assertEquals(10, Arrays.stream(parts).sum());
            assertTrue(Arrays.stream(parts).allMatch(p -> p >= 0));
        }
    }
}
