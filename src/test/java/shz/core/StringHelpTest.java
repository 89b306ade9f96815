/*
 * Checks StringHelp's conversions between camel case and underscore case, its capitalization,
 * stripping, range replacement and escaping, and its any/all matchers.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringHelpTest {

    @Test
    void caseConversionStripReplaceEscape() {
        assertEquals("user_name", StringHelp.humpToUnderlineLowerCase("userName"));
        assertEquals("USER_NAME", StringHelp.humpToUnderlineUpperCase("userName"));
        assertEquals("UserName", StringHelp.underlineToHump("USER_NAME", true));
        assertEquals("userName", StringHelp.underlineToHump("user_name", false));
        assertEquals("Abc", StringHelp.capitalize("abc"));
        assertEquals("abc", StringHelp.pojo("Abc"));
        assertEquals("bc", StringHelp.strip("abca", 'a'));
        assertEquals("ac", StringHelp.strip("abxcbx", "bx"));
        // Indexes 1 to 3 (exclusive) are replaced: "abcd" becomes a + X + d.
        assertEquals("aXd", StringHelp.replace("abcd", 1, 3, "X"));
        // escape puts a backslash before each occurrence of the given character.
        assertEquals("a\\'b", StringHelp.escape("a'b", '\''));
        assertTrue(StringHelp.startsWithAny("abc", "x", "ab"));
        assertTrue(StringHelp.containsAll("abc", "a", "c"));
    }
}
