package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ToStringTest {

    static class Pair {
        int a = 7;
        String b = "bee";
    }

    @Test
    void joiningFormattingAndDumps() {
        assertEquals("[1,2,3]", ToString.joining(List.of(1, 2, 3), ",", "[", "]"));
        assertEquals("x-y", ToString.joining(Stream.of("x", "y"), "-"));
        assertEquals("a-1", ToString.format("%s-%d", "a", 1));
        assertEquals("100%", ToString.format("100%"));
        assertEquals("<a,a,a>", ToString.repeat("a", 3, ",", "<", ">"));
        assertEquals("null", ToString.analysis(null));
        String dump = ToString.analysis(new Pair());
        assertTrue(dump.contains("7") && dump.contains("bee"), dump);
        assertNull(ToString.normal(null));
    }
}
