/*
 * Covers KeyBuilder's cache-key formatting and Container's registry of lazily created objects and
 * properties.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KeyBuilderContainerTest {

    static class Query {
        String b = "2";
        String a = "1";
    }

    static class Registered {
    }

    @Test
    void cacheKeysAndObjectRegistry() {
        // Parts are joined with ":", list items with "-", and null is written as "null".
        assertEquals("user:1-2:x:null", KeyBuilder.of("user").append(List.of(1, 2)).append("x").append(null).build());
        // Field values come out as "1-2", not in declaration order, which would give "2-1". Naming
        // field "b" appends only that field.
        assertEquals("q:1-2", KeyBuilder.of("q").append(new Query()).build());
        assertEquals("q:2", KeyBuilder.of("q").append(new Query(), "b").build());
        // Set elements are sorted before joining, whatever the set's iteration order.
        assertEquals("a-b", KeyBuilder.generateKey(Set.of("b", "a")));
        assertEquals("1-2", KeyBuilder.generateKey(Set.of(2, 1)));
        assertEquals("1-2", KeyBuilder.generateArrayKey(new int[]{1, 2}));
        // A key longer than 200 characters comes back condensed to exactly 32 characters.
        assertEquals(32, KeyBuilder.generateKey(List.of("x".repeat(201))).length());

        // The first call stores the instance. Later calls, with or without a supplier, return that
        // same object.
        Registered r = Container.get(Registered.class, Registered::new);
        assertSame(r, Container.get(Registered.class, Registered::new));
        assertSame(r, Container.get(Registered.class));
        assertEquals("v", Container.get("kbc.name", () -> "v"));
        assertEquals("v", Container.<String>get("kbc.name"));
        // getProperty reads system properties.
        System.setProperty("kbc.prop", "p");
        assertEquals("p", Container.getProperty("kbc.prop"));
    }
}
