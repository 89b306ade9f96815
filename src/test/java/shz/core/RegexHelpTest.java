/*
 * Checks ${...} expression resolution in Container.getExprProperty, then pins accepted and
 * rejected inputs for RegexHelp's patterns and its strip and find helpers.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegexHelpTest {

    @Test
    void exprPropertyResolvesNamesAndDefaults() {
        System.setProperty("k1", "v1");
        System.setProperty("k3", "k1");
        // ${k1} resolves from system properties. k2 is unset, so the default after ":" (here d) is
        // used.
        assertEquals("x-v1-d", Container.getExprProperty("x-${k1}-${k2:d}"));
        // innermost first: ${${k3}} -> ${k1} -> v1
        assertEquals("v1", Container.getExprProperty("${${k3}}"));
        assertEquals("plain", Container.getExprProperty("plain"));
        // An unknown name without a default resolves to the empty string.
        assertEquals("x--y", Container.getExprProperty("x-${k.unknown}-y"));
    }

    @Test
    void patternsMatchWhatTheirNamesSay() {
        assertTrue(RegexHelp.isMatch("a.b+c@mail.example.com", RegexHelp.P_EMAIL));
        // Each pair below pins one accepted and one rejected input.
        assertFalse(RegexHelp.isMatch("a@b", RegexHelp.P_EMAIL));
        assertTrue(RegexHelp.isMatch("192.168.0.255", RegexHelp.P_IP));
        assertFalse(RegexHelp.isMatch("192.168.0.256", RegexHelp.P_IP));
        assertTrue(RegexHelp.isMatch("https://example.com:8080/a?b=1", RegexHelp.P_URL));
        assertFalse(RegexHelp.isMatch("example.com/a", RegexHelp.P_URL));
        assertTrue(RegexHelp.isMatch("-128", RegexHelp.P_BYTE));
        // P_BYTE covers -128 to 127, so 128 is rejected.
        assertFalse(RegexHelp.isMatch("128", RegexHelp.P_BYTE));
        assertTrue(RegexHelp.isMatch("-12.5", RegexHelp.P_DIGITAL));
        assertFalse(RegexHelp.isMatch("1.", RegexHelp.P_DIGITAL));
        // strip removes every tag match and keeps the text between.
        assertEquals("ab", RegexHelp.strip("<b class='x'>a</b>b", RegexHelp.P_HTML_TAG));
        assertEquals("42", RegexHelp.find("id=42;", "\\d+"));
    }
}
