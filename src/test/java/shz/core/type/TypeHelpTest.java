package shz.core.type;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.cl.ClassLoaderHelp;
import shz.core.enums.Cmp;

class TypeHelpTest {

    static class Base<T> {
    }

    static class Sub extends Base<Integer> {
    }

    static class Box<T> {
        T v;
        List<T> list;
    }

    @Test
    void resolvesGenericsAndScansClasses() throws Exception {
        assertEquals(Integer.class, TypeHelp.getParameterizedType(Sub.class, Base.class, "T"));

        Type boxOfString = ParameterizedTypeImpl.make(Box.class, new Type[]{String.class}, null);
        Field v = Box.class.getDeclaredField("v");
        assertEquals(String.class, TypeHelp.fieldClass(v, boxOfString));
        Type listType = TypeHelp.fieldType(Box.class.getDeclaredField("list"), boxOfString);
        assertArrayEquals(new Type[]{String.class}, TypeHelp.getActualTypeArguments(listType));
        assertEquals(List.class, TypeHelp.toClass(listType));

        assertEquals(List.of("Integer", "String,List", "Map"), TypeHelp.getTypes("Map<String,List<Integer>>"));
        assertTrue(TypeHelp.likeCommon(Integer.class));
        assertFalse(TypeHelp.likeCommon(Box.class));

        List<Class<?>> enums = TypeHelp.getClasses(Class::isEnum, 0, "shz.core.enums");
        assertTrue(enums.contains(Cmp.class));
        assertSame(Cmp.class, ClassLoaderHelp.load("shz.core.enums.Cmp"));
        assertNull(ClassLoaderHelp.load("a.b.Nope"));
        assertNotNull(ClassLoaderHelp.get());
    }
}
