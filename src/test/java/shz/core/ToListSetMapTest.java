/*
 * Checks the list, set and map builders and collectors, including flattening an object into dotted
 * keys and grouping them back, merging values by key, and folding rows that share an id.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ToListSetMapTest {

    static class Inner {
        String x = "v";
    }

    static class Outer {
        int id = 1;
        Inner in = new Inner();
    }

    @Test
    void buildCollectFlattenAndMerge() {
        assertEquals(List.of(1, 2, 3), ToList.<Integer>get().add(1).add(List.of(2, 3)).build());
        // A primitive array becomes a list of its elements. A comma-separated string is split, and
        // the empty piece after the trailing comma is dropped.
        assertEquals(List.of(1, 2), ToList.asList((Object) new int[]{1, 2}));
        assertEquals(List.of("a", "b"), ToList.asList((Object) "a,b,"));
        assertEquals(List.of(1, 2), ToList.collect(Stream.of(1, 2)));
        assertEquals(List.of(1, 2), ToList.collect(Runner.runner(List.of(1, 2))));
        assertEquals(Set.of("a", "b"), ToSet.asSet("a", "a", "b"));
        assertEquals(Set.of(1, 2), ToSet.collect(Stream.of(1, 1, 2)));
        assertEquals(Map.of("a", 1), ToMap.<String, Integer>get().put("a", 1).build());
        assertEquals(Map.of("a", 1, "bb", 2), ToMap.collect(Stream.of("a", "bb"), s -> s, String::length));

        // getSimple keeps nested objects as values. getDeep flattens them into dotted keys such as
        // "in.x", and groupDeep turns dotted keys back into nested maps.
        Map<String, ?> simple = ToMap.getSimple(new Outer());
        assertEquals(1, simple.get("id"));
        assertInstanceOf(Inner.class, simple.get("in"));
        assertEquals(Map.of("id", 1, "in.x", "v"), ToMap.getDeep(new Outer()));
        assertEquals(Map.of("a", Map.of("b", 1, "c", 2), "d", 3),
                ToMap.groupDeep(Map.of("a.b", 1, "a.c", 2, "d", 3)));

        // Grouped by parity: key 0 gets 2 and 4, so tag 2 and sum 6, giving "2:6"; key 1 gets 1, 3
        // and 5, so tag 3 and sum 9, giving "3:9". Here the tag holds the number of elements.
        assertEquals(Map.of(0, "2:6", 1, "3:9"),
                ToMap.merge(List.of(1, 2, 3, 4, 5), x -> x % 2, null, Integer::sum, t -> t.tag + ":" + t.data));
        // With no key function, all five elements fold into one sum, 15.
        assertEquals(Integer.valueOf(15), ToList.merge(List.of(1, 2, 3, 4, 5), null, Integer::sum, t -> t.data));

        List<Map<String, ?>> groups = new ArrayList<>();
        groups.add(new LinkedHashMap<>(Map.of("id", 1, "item", Map.of("n", "a"))));
        groups.add(new LinkedHashMap<>(Map.of("id", 1, "item", Map.of("n", "b"))));
        groups.add(new LinkedHashMap<>(Map.of("id", 2, "item", Map.of("n", "c"))));
        // The two rows with id 1 fold into one whose item becomes the list [a, b], while the row
        // with id 2 stays, leaving 2 rows.
        ToMap.mergeGroup(groups);
        assertEquals(2, groups.size());
        assertEquals(List.of(Map.of("n", "a"), Map.of("n", "b")), groups.get(0).get("item"));
    }
}
