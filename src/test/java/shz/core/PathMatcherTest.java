/*
 * Checks PathMatcher's Ant-style patterns: * stands for one segment and ** for any number of
 * segments, including empty segments and edge cases of segment count.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PathMatcherTest {

    @Test
    void antStylePatterns() {
        assertTrue(new PathMatcher("/api/**").isMatch("/api/u/list"));
        assertFalse(new PathMatcher("/api/*/x").isMatch("/api/u/y"));
        assertTrue(new PathMatcher("/api/*/x").isMatch("/api/u/x"));
        assertTrue(new PathMatcher("/a/**/z").isMatch("/a/b/c/z"));
        assertFalse(new PathMatcher("/a/**/z").isMatch("/a/b/c/y"));
        // As the test expects, "**.dat" matches f1.dat while "*.dat" does not.
        assertTrue(new PathMatcher("/f/**.dat").isMatch("/f/f1.dat"));
        assertFalse(new PathMatcher("/f/*.dat").isMatch("/f/f1.dat"));
        // Backslashes and doubled separators in the pattern act as single "/" separators.
        assertTrue(new PathMatcher("a\\\\b//c").isMatch("a/b/c"));
    }

    @Test
    void emptySegmentsOfThePath() {
        assertTrue(new PathMatcher("/api/**").isMatch("/api/"));
        assertFalse(new PathMatcher("/api/*").isMatch("/api/u/"));
        assertTrue(new PathMatcher("/a/*/**").isMatch("/a/b/"));
        assertFalse(new PathMatcher("/api/**").isMatch(""));
        assertTrue(new PathMatcher("**").isMatch(""));
    }

    @Test
    void segmentCountsAndShortPatterns() {
        // ** may match zero segments, leaving * to take "b". A literal segment must not shift to
        // match a later one.
        assertTrue(new PathMatcher("/a/**/*").isMatch("/a/b"));
        assertFalse(new PathMatcher("/a/b/c").isMatch("/a/a/b/c"));
        assertFalse(new PathMatcher("/a/a/c").isMatch("/a/c"));
        assertTrue(new PathMatcher("*").isMatch("abc"));
    }
}
