/*
 * Exercises AccessibleHelp's reflection helpers on private members. It collects fields up the
 * class hierarchy, builds instances through private constructors, reads and writes private fields
 * picked by a predicate, and invokes private methods. The second test checks that the constructor
 * is chosen by the runtime argument's type. It also checks that a method that throws runs once per
 * invoke call and yields null instead of propagating.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.constant.NullConstant;

class AccessibleHelpTest {

    static class Base {
        private int id = 1;
    }

    static class Item extends Base {
        private String name = "a";

        private Item() {
        }

        private Item(String name) {
            this.name = name;
        }

        private String greet(String who) {
            return name + ":" + who;
        }
    }

    static class Holder {
        final Object value;

        Holder(Object value) {
            this.value = value;
        }

        Holder(String value) {
            this.value = "s:" + value;
        }
    }

    public static class Failing {
        public int calls;

        public void fail() {
            calls++;
            throw new IllegalStateException();
        }

        public void fail(String s) {
            fail();
        }

        public void fail(String s, int i) {
            fail();
        }
    }

    @Test
    void fieldsMethodsInstancesAndInvocation() {
        List<Field> fields = AccessibleHelp.fields(Item.class);
        // The subclass's own field comes before the inherited one.
        assertEquals(List.of("name", "id"), fields.stream().map(Field::getName).toList());

        Item item = AccessibleHelp.newInstance(Item.class, "b");
        // getField returns the value of the first field the predicate accepts.
        assertEquals("b", AccessibleHelp.<String>getField(item, f -> f.getName().equals("name")));
        assertTrue(AccessibleHelp.setField(item, f -> f.getName().equals("id"), 5));
        assertEquals(5, (int) AccessibleHelp.getField(item, f -> f.getName().equals("id")));

        // Mapping every field to NullConstant.OBJECT must leave both name and id as they were.
        AccessibleHelp.setField(item, f -> NullConstant.OBJECT);
        assertEquals("b", item.name);
        assertEquals(5, ((Base) item).id);

        assertNotNull(AccessibleHelp.newInstance(Item.class));
        assertEquals("b:x", AccessibleHelp.invoke(item, "greet", String.class, "x"));
        assertNotNull(AccessibleHelp.getMethod(Item.class, "greet", String.class));
    }

    @Test
    void constructorMustAcceptTheArgAndAThrowingMethodRunsOnce() {
        // An Integer argument must select Holder(Object), not Holder(String), so value stays 5
        // rather than becoming "s:5".
        Holder h = AccessibleHelp.newInstance(Holder.class, 5);
        assertNotNull(h);
        assertEquals(5, h.value);

        Failing f = new Failing();
        // fail throws IllegalStateException, yet invoke returns null. The final count of 3 across
        // the three overloads shows each call ran the method exactly once.
        assertNull(AccessibleHelp.invoke(f, "fail", void.class));
        assertNull(AccessibleHelp.invoke(f, "fail", void.class, String.class, "x"));
        // This overload takes parallel arrays of parameter types and argument values.
        assertNull(AccessibleHelp.invoke(f, "fail", void.class, new Class<?>[]{String.class, int.class}, new Object[]{"x", 1}));
        assertEquals(3, f.calls);
    }
}
