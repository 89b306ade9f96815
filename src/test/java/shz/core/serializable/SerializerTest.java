/*
 * Checks Serializer round trips through bytes and through strings, a long derived from a list's
 * content, and field names resolved from getter method references.
 */
package shz.core.serializable;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SerializerTest {

    static class User {
        private String name;
        private boolean ok;

        public String getName() {
            return name;
        }

        public boolean getOk() {
            return ok;
        }
    }

    @Test
    void roundTripsAndNamesGetters() {
        List<String> list = new ArrayList<>(List.of("a", "b"));
        assertEquals(list, Serializer.deserialize(Serializer.serialize(list)));
        assertEquals(list, Serializer.fromString(Serializer.toString(list)));
        // Two distinct but equal lists give the same long, so it comes from content, not identity.
        assertEquals(Serializer.toLong(list), Serializer.toLong(new ArrayList<>(list)));

        assertEquals("name", Serializer.getFieldName(User::getName));
        // getOk resolves to ok, so the get prefix is stripped from boolean getters too, and names
        // come back in argument order.
        assertEquals(List.of("name", "ok"), Serializer.getFieldNames(User::getName, User::getOk));
    }
}
