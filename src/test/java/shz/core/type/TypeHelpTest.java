/*
 * Checks generic type resolution through class hierarchies, fields and hand-built parameterized
 * types, as well as package scanning and class loading. The fixture classes bind type variables at
 * different depths, so a field declared as a bare variable must be resolved against the concrete
 * subclass or parameterized type that supplies it.
 */
package shz.core.type;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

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

    static class Holder<X> {
        X x;
    }

    /**
     * Mid binds Holder's X to a wildcard that still holds T, so resolving x through MidOfString or
     * MidOfInteger has to substitute inside the wildcard bound.
     */
    static class Mid<T> extends Holder<List<? extends T>> {
    }

    static class MidOfString extends Mid<String> {
    }

    static class MidOfInteger extends Mid<Integer> {
    }

    @Test
    void resolvesGenericsAndScansClasses() throws Exception {
        assertEquals(Integer.class, TypeHelp.getParameterizedType(Sub.class, Base.class, "T"));

        // Box<String> is built by hand, so fields typed T or List<T> can be resolved without
        // declaring a subclass.
        Type boxOfString = ParameterizedTypeImpl.make(Box.class, new Type[]{String.class}, null);
        Field v = Box.class.getDeclaredField("v");
        assertEquals(String.class, TypeHelp.fieldClass(v, boxOfString));
        Type listType = TypeHelp.fieldType(Box.class.getDeclaredField("list"), boxOfString);
        assertArrayEquals(new Type[]{String.class}, TypeHelp.getActualTypeArguments(listType));
        assertEquals(List.class, TypeHelp.toClass(listType));

        // The expected list gives the innermost argument list first and the outer raw name last.
        assertEquals(List.of("Integer", "String,List", "Map"), TypeHelp.getTypes("Map<String,List<Integer>>"));
        assertTrue(TypeHelp.likeCommon(Integer.class));
        assertFalse(TypeHelp.likeCommon(Box.class));

        List<Class<?>> enums = TypeHelp.getClasses(Class::isEnum, 0, "shz.core.enums");
        assertTrue(enums.contains(Cmp.class));
        assertSame(Cmp.class, ClassLoaderHelp.load("shz.core.enums.Cmp"));
        // A missing class yields null rather than an exception.
        assertNull(ClassLoaderHelp.load("a.b.Nope"));
        assertNotNull(ClassLoaderHelp.get());
    }

    @Test
    void wildcardBoundsAndSuperClasses() throws Exception {
        Field x = Holder.class.getDeclaredField("x");
        assertEquals("java.util.List<? extends java.lang.String>", TypeHelp.fieldType(x, MidOfString.class).getTypeName());
        assertEquals("java.util.List<? extends java.lang.Integer>", TypeHelp.fieldType(x, MidOfInteger.class).getTypeName());
        assertTrue(Mid.class.getGenericSuperclass().getTypeName().endsWith("<java.util.List<? extends T>>"));
        // An interface and a class extending only Object both give an empty list, while Sub gives
        // just Base, so Object is left out.
        assertEquals(List.of(), TypeHelp.getSuperClasses(Comparable.class));
        assertEquals(List.of(), TypeHelp.getSuperClasses(Base.class));
        assertEquals(List.of(Base.class), TypeHelp.getSuperClasses(Sub.class));
        assertEquals(Map.of(), TypeHelp.fieldType(GenericArrayTypeImpl.make(ParameterizedTypeImpl.make(Box.class, new Type[]{String.class}, null))));
    }
}
