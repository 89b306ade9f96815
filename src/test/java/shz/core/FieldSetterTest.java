/*
 * Checks text-to-value conversion in Range and the DataType strategies that bind maps to objects.
 * DEFAULT binds by field name with type conversion, COMMON yields a single value, NESTED follows
 * dotted keys, and MERGE folds rows that share an id.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import shz.core.model.Range;
import shz.core.orm.enums.DataType;

class FieldSetterTest {

    static class User {
        int id;
        String name;
    }

    static class Order {
        Long id;
        User user;
        List<User> items;
    }

    @Test
    void convertsAndBindsValues() {
        Range<Integer> range = Range.of(Integer.class, "1, 10");
        assertEquals(1, range.getMin());
        assertEquals(10, range.getMax());

        // The Long 1 must be converted to fit the int field.
        User u = DataType.DEFAULT.parse(User.class, Map.of("id", 1L, "name", "a"));
        assertEquals(1, u.id);
        assertEquals("a", u.name);
        // For a target without fields, COMMON yields the map's value; here the single entry under
        // key c becomes 5.
        assertEquals(5, (Integer) DataType.COMMON.parse(Integer.class, Map.of("c", 5L)));

        // The strings "7" and "2" are converted, and the "user." prefix creates and fills a nested
        // User.
        Order o = DataType.NESTED.parse(Order.class, Map.of("id", "7", "user.id", "2", "user.name", "b"));
        assertEquals(7L, o.id);
        assertEquals(2, o.user.id);
        assertEquals("b", o.user.name);

        // Both rows have id 1, so they merge into one Order whose items list holds x and then y.
        List<Order> merged = DataType.MERGE.parse(Order.class, new java.util.ArrayList<>(List.of(
                Map.of("id", 1, "items.name", "x"), Map.of("id", 1, "items.name", "y"))));
        assertEquals(1, merged.size());
        assertEquals(List.of("x", "y"), merged.get(0).items.stream().map(i -> i.name).toList());
    }
}
