/*
 * Tests the bit-set option holders: a single long, a sized big form, and grouped map forms
 * numbered by int and by long. It covers add, has, contains, gt, join, clear and remove, with
 * extra cases for option 63 and for groups left empty after a removal.
 */
package shz.core.structure.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MapConfigTest {

    @Test
    void configsHoldValuesAsBits() {
        Config config = new Config();
        config.add(3);
        // Option 3 sets bit 3, so the value is 1 << 3 = 8, and contains takes such a mask.
        assertEquals(8, config.getConfig());
        assertTrue(config.has(3) && config.nonHas(4) && config.contains(8));

        BigConfig big = new BigConfig(128);
        big.add(100);
        assertTrue(big.has(100) && big.nonHas(99));

        MapConfig map = new MapConfig(), other = new MapConfig();
        map.add(1, 2, 70);
        other.add(1, 70);
        assertTrue(map.has(70) && map.nonHas(71));
        // map holds 1, 2 and 70 and other holds 1 and 70, so map contains other and has more
        // options, but not the reverse.
        assertTrue(map.contains(other) && map.gt(other) && !other.contains(map));
        // join adds map's options to other, making them equal; clear then removes those options
        // again.
        other.join(map);
        assertTrue(other.eq(map));
        other.clear(map);
        assertFalse(other.has(1) || other.has(2));

        BigMapConfig bigMap = new BigMapConfig(), bigOther = new BigMapConfig();
        bigMap.add(1L, 2L, 200L);
        bigOther.add(1L, 200L);
        assertTrue(bigMap.has(200L) && bigMap.contains(bigOther) && bigMap.gt(bigOther));
    }

    @Test
    void containsAndGtCheckBit63() {
        MapConfig one = new MapConfig(), top = new MapConfig();
        one.add(1);
        // Option 63 sits on the sign bit of a long, and option 1 alone must neither contain it nor
        // exceed it.
        top.add(63);
        assertFalse(one.contains(top));
        assertFalse(one.gt(top));

        BigMapConfig bigOne = new BigMapConfig(), bigTop = new BigMapConfig();
        bigOne.add(1L);
        bigTop.add(63L);
        assertFalse(bigOne.contains(bigTop));
        assertFalse(bigOne.gt(bigTop));
    }

    @Test
    void gtCountsOptionsInGroupsTheOtherLacks() {
        MapConfig map = new MapConfig(), other = new MapConfig();
        map.add(1, 70);
        other.add(70);
        // map has option 1, which other lacks, so gt holds; once 1 is removed the two are equal
        // and gt is false.
        assertTrue(map.gt(other));
        map.remove(1);
        assertFalse(map.gt(other));

        BigMapConfig big = new BigMapConfig(), bigOther = new BigMapConfig();
        big.add(1L, 70L);
        bigOther.add(70L);
        assertTrue(big.gt(bigOther));
        big.remove(1L);
        assertFalse(big.gt(bigOther));
    }

    @Test
    void configContainsChecksBit63() {
        Config config = new Config();
        config.add(3);
        // Bit 63 is unset until added; afterwards the mask with bits 63 and 3 is contained, and so
        // is the empty mask 0.
        assertFalse(config.contains(1L << 63));
        config.add(63);
        assertTrue(config.contains(1L << 63 | 8) && config.contains(0));
    }

    @Test
    void groupsEmptiedByRemoveHoldNoOptions() {
        MapConfig map = new MapConfig(), other = new MapConfig();
        map.add(1);
        other.add(1, 70);
        other.remove(70);
        // Removing 70 empties its group, so other must equal map, which holds only 1, and neither
        // is greater.
        assertTrue(map.contains(other) && map.eq(other) && other.eq(map) && !map.gt(other));
        other.remove(1);
        // With 1 removed as well, other equals a fresh config, and one empty config is not greater
        // than another.
        assertTrue(map.gt(other) && other.eq(new MapConfig()) && !other.gt(new MapConfig()));

        BigMapConfig big = new BigMapConfig(), bigOther = new BigMapConfig();
        big.add(1L);
        bigOther.add(1L, 70L);
        bigOther.remove(70L);
        assertTrue(big.contains(bigOther) && big.eq(bigOther) && bigOther.eq(big) && !big.gt(bigOther));
        bigOther.remove(1L);
        assertTrue(big.gt(bigOther) && bigOther.eq(new BigMapConfig()) && !bigOther.gt(new BigMapConfig()));
    }

    @Test
    void configJoinsAndClearsBit63() {
        Config top = new Config(), config = new Config();
        top.add(3, 63);
        // join and clear take raw masks here, and must carry bit 63 along with bit 3.
        config.join(top.getConfig());
        assertEquals(top.getConfig(), config.getConfig());
        config.clear(top.getConfig());
        assertEquals(0, config.getConfig());
    }
}
