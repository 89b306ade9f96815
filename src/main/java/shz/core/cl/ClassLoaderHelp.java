/*
 * Picks a class loader and loads classes by name, returning null instead of throwing when a name
 * is null, empty, unknown or fails to link. load(String) uses the loader from get() and
 * initializes the class. Primitive names are answered from a fixed table before any loader is
 * asked.
 */
package shz.core.cl;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 类加载器工具
 */
public final class ClassLoaderHelp {
    private ClassLoaderHelp() {
        throw new IllegalStateException();
    }

    /**
     * Class.forName cannot load names such as "int" or "void", so these nine primitive classes are
     * looked up by their names here.
     */
    private static final Map<String, Class<?>> PRIMITIVES = Stream.of(boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class, void.class).collect(Collectors.toMap(Class::getName, Function.identity()));

    /**
     * 获取默认类加载器(线程上下文、本类、系统类加载器依次取非空者)
     */
    public static ClassLoader get() {
        // The context loader comes first, then this class's loader, then the system loader; the
        // result is never null.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ClassLoaderHelp.class.getClassLoader();
        return cl == null ? ClassLoader.getSystemClassLoader() : cl;
    }

    /**
     * 获取类的加载器，引导类加载器加载的类返回null
     */
    public static ClassLoader get(Class<?> cls) {
        return cls == null ? null : cls.getClassLoader();
    }

    /**
     * 加载类(初始化)，找不到时返回null
     */
    public static Class<?> load(String name) {
        return load(name, true, get());
    }

    /**
     * 加载类，基本类型名(如int)得其基本类型，找不到或链接失败时返回null
     *
     * @param name       类全名
     * @param initialize 是否初始化
     * @param cl         类加载器
     */
    public static Class<?> load(String name, boolean initialize, ClassLoader cl) {
        if (name == null || name.isEmpty()) return null;
        if (PRIMITIVES.containsKey(name)) return PRIMITIVES.get(name);
        try {
            return Class.forName(name, initialize, cl);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
