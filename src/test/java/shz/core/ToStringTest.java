/*
 * Checks ToString's joining, formatting and repetition helpers. It also covers analysis dumps of
 * objects and containers, including containers that hold themselves, and the PRException raised
 * when formatting into a failing Writer.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        // With no arguments the text is returned as is, so the lone "%" is not treated as a format
        // directive.
        assertEquals("100%", ToString.format("100%"));
        // Three copies are joined with "," and wrapped in "<" and ">".
        assertEquals("<a,a,a>", ToString.repeat("a", 3, ",", "<", ">"));
        assertEquals("null", ToString.analysis(null));
        String dump = ToString.analysis(new Pair());
        assertTrue(dump.contains("7") && dump.contains("bee"), dump);
        assertNull(ToString.normal(null));
        // A Duration is printed through its own toString ("PT5S") rather than dumped field by
        // field.
        assertEquals("PT5S", ToString.analysis(Duration.ofSeconds(5)));
        Writer full = new Writer() {
            @Override
            public void write(char[] c, int off, int len) throws IOException {
                throw new IOException("full");
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The writer's IOException reaches the caller as a PRException.
        assertThrows(PRException.class, () -> ToString.format(full, "id=%s", 42));
    }

    @Test
    void containersThatHoldThemselvesPrintAsSeen() {
        List<Object> list = new ArrayList<>(List.of(1));
        list.add(list);
        // A container met again inside itself prints as "..." after its own elements, which stops
        // infinite recursion. Each container is prefixed with its class name.
        assertEquals("java.util.ArrayList[1,...]", ToString.analysis(list));
        Map<String, Object> map = new HashMap<>();
        map.put("m", List.of(map));
        assertEquals("java.util.HashMap{m=java.util.ImmutableCollections$List12[...]}", ToString.analysis(map));
        Object[] array = new Object[1];
        array[0] = array;
        assertEquals("java.lang.Object[][...]", ToString.analysis(array));
        // 同一容器出现在两处而非环中时, 两处都完整输出
        List<Object> shared = new ArrayList<>();
        assertEquals("java.util.ArrayList[java.util.ArrayList[],java.util.ArrayList[]]",
                ToString.analysis(new ArrayList<>(List.of(shared, shared))));
    }
}
