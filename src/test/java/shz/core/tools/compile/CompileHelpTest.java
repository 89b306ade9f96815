/*
 * Compiles the same source twice: once to class files on disk, and once from an in-memory source
 * whose loaded classes come back through a callback. It then calls a method on the loaded class to
 * show that the produced bytecode runs.
 */
package shz.core.tools.compile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.io.FileHelp;

class CompileHelpTest {

    /**
     * The nested class In makes one compile produce two classes, Hello and Hello$In, which both
     * checks rely on.
     */
    static final String HELLO = "package p; public class Hello { static String hi() { return In.HI; }"
            + " static class In { static final String HI = \"hi\"; } }";

    @Test
    void compilesToDiskAndInMemory(@TempDir File dir) throws Exception {
        File src = new File(dir, "p/Hello.java");
        FileHelp.writeString(src, List.of(HELLO));
        // A result of 0 means success, and the output lands under classes in a p package folder.
        assertEquals(0, CompileHelp.compile(new File(dir, "classes"), src.getAbsolutePath()));
        assertTrue(new File(dir, "classes/p/Hello$In.class").isFile());

        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///p/Hello.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return HELLO;
            }
        };
        List<Object> result = new ArrayList<>();
        // The callback gets the success flag, the diagnostics and the loaded classes, and only the
        // flag and the classes are kept for the checks below.
        CompileHelp.compile((ok, diagnostics, classes) -> {
            result.add(ok);
            result.add(classes);
        }, () -> List.of(source));
        assertEquals(true, result.get(0));
        @SuppressWarnings("unchecked")
        List<Class<?>> classes = (List<Class<?>>) result.get(1);
        // Sorting makes the check independent of the order the classes come back in.
        assertEquals(List.of("p.Hello", "p.Hello$In"),
                classes.stream().map(Class::getName).sorted(Comparator.naturalOrder()).collect(Collectors.toList()));
        Class<?> hello = classes.stream().filter(c -> c.getName().equals("p.Hello")).findFirst().orElseThrow();
        var hi = hello.getDeclaredMethod("hi");
        // hi has package access inside package p, so reflection must open it, and invoke gets null
        // because the method is static.
        hi.setAccessible(true);
        assertEquals("hi", hi.invoke(null));
    }
}
