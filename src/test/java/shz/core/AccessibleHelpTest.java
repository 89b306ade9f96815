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

    @Test
    void fieldsMethodsInstancesAndInvocation() {
        List<Field> fields = AccessibleHelp.fields(Item.class);
        assertEquals(List.of("name", "id"), fields.stream().map(Field::getName).toList());

        Item item = AccessibleHelp.newInstance(Item.class, "b");
        assertEquals("b", AccessibleHelp.<String>getField(item, f -> f.getName().equals("name")));
        assertTrue(AccessibleHelp.setField(item, f -> f.getName().equals("id"), 5));
        assertEquals(5, (int) AccessibleHelp.getField(item, f -> f.getName().equals("id")));

        AccessibleHelp.setField(item, f -> NullConstant.OBJECT);
        assertEquals("b", item.name);
        assertEquals(5, ((Base) item).id);

        assertNotNull(AccessibleHelp.newInstance(Item.class));
        assertEquals("b:x", AccessibleHelp.invoke(item, "greet", String.class, "x"));
        assertNotNull(AccessibleHelp.getMethod(Item.class, "greet", String.class));
    }
}
