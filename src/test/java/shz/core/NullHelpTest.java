/*
 * Checks NullHelp's emptiness tests, defaulting helpers, require-style guards, and shared empty
 * values.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class NullHelpTest {

    @Test
    void testsGuardsAndDefaults() {
        assertTrue(NullHelp.isBlank("  "));
        // isEmpty checks length only, so "  " is blank but not empty.
        assertFalse(NullHelp.isEmpty("  "));
        assertTrue(NullHelp.isEmpty(new int[0]));
        assertTrue(NullHelp.isAnyNull(Arrays.asList(1, null)));
        assertFalse(NullHelp.isAnyNull(List.of(1)));
        assertEquals("d", NullHelp.emptyOrElse("", "d"));
        assertEquals("x", NullHelp.emptyOrElse("x", "d"));
        assertEquals("d", NullHelp.blankOrElse(" ", "d"));
        assertThrows(IllegalArgumentException.class, () -> NullHelp.requireNon(true));
        NullHelp.requireNon(false);
        assertThrows(NullPointerException.class, () -> NullHelp.requireNonNull(null));
        assertThrows(IllegalArgumentException.class, () -> NullHelp.requireNonBlank(" "));
        assertEquals("a", NullHelp.requireNonBlank("a"));
        // off turns an empty list into the shared Collections.EMPTY_LIST.
        assertSame(Collections.EMPTY_LIST, NullHelp.off(new ArrayList<>()));
        // empty yields an empty value for the requested type: a zero-length array for an array
        // class, and the shared empty map for HashMap.
        assertEquals(0, ((String[]) NullHelp.empty(String[].class)).length);
        assertSame(Collections.EMPTY_MAP, NullHelp.empty(java.util.HashMap.class));
    }
}
