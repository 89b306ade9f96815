/*
 * Loads classes whose bytecode comes from a caller-supplied function that maps a class name to
 * bytes, and otherwise falls back to normal parent delegation. loadClass(String) runs the standard
 * delegation with resolution, so findClass is reached only when the parent chain cannot supply the
 * class; findClass then asks the function and defines the class from the returned bytes. The
 * static factories wrap the function so that the bytes pass through one or more modifiers before
 * definition.
 */
package shz.core.cl;

import java.security.SecureClassLoader;
import java.util.function.Function;

import shz.core.NullHelp;

/**
 * 自定义 {@link ClassLoader}
 * 可灵活配置字节码获取、加载、修改细节
 *
 * @see #classByteFunc
 * @see #loadClass(byte[])
 * @see #findClass(String)
 */
public class CustomClassLoader extends SecureClassLoader {
    /**
     * May be null; then findClass defers to the superclass, and the blank-name path of loadClass
     * returns null.
     */
    protected final Function<String, byte[]> classByteFunc;

    public CustomClassLoader(ClassLoader parent, Function<String, byte[]> classByteFunc) {
        super(parent);
        this.classByteFunc = classByteFunc;
    }

    /**
     * Without an explicit parent, the superclass's default parent, the system class loader, is
     * used.
     */
    public CustomClassLoader(Function<String, byte[]> classByteFunc) {
        this.classByteFunc = classByteFunc;
    }

    public CustomClassLoader(ClassLoader parent) {
        this(parent, null);
    }

    public CustomClassLoader() {
        // The cast selects the function constructor, since a bare null would match both
        // single-argument constructors.
        this((Function<String, byte[]>) null);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // A blank name switches to anonymous loading: the function is called with a null name, and
        // the bytes it returns are defined with the class name taken from the bytecode itself.
        return NullHelp.nonBlank(name) ? super.loadClass(name, true)
                : classByteFunc == null ? null : loadClass(classByteFunc.apply(null));
    }

    /**
     * 根据字节码加载类
     *
     * @param bytes 字节码
     */
    public Class<?> loadClass(byte[] bytes) {
        // Null or empty bytes yield null instead of an exception.
        if (NullHelp.isEmpty(bytes)) return null;
        return defineClass(null, bytes, 0, bytes.length);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        final byte[] bytes;
        // The assignment inside the condition calls the function only once; null or empty bytes
        // fall through to the superclass, which throws ClassNotFoundException.
        return classByteFunc != null && NullHelp.nonEmpty(bytes = classByteFunc.apply(name))
                ? defineClass(name, bytes, 0, bytes.length)
                : super.findClass(name);
    }

    public static CustomClassLoader of(Function<String, byte[]> classByteFunc) {
        return new CustomClassLoader(classByteFunc);
    }

    public static CustomClassLoader of(Function<String, byte[]> classByteFunc, Function<byte[], byte[]> modifier) {
        // The modifier receives the raw bytes for every requested name, and findClass defines
        // whatever it returns.
        return new CustomClassLoader(classByteFunc == null ? null : name -> modifier.apply(classByteFunc.apply(name)));
    }

    @SafeVarargs
    public static CustomClassLoader of(Function<String, byte[]> classByteFunc, Function<byte[], byte[]>... modifiers) {
        return new CustomClassLoader(classByteFunc == null ? null : name -> {
            // At least one modifier is required, since the first element is read directly; with
            // (a, b, c) the bytes go through a, then b, then c, and the chain is rebuilt on each
            // call.
            Function<byte[], byte[]> modifier = modifiers[0];
            for (int i = 1; i < modifiers.length; i++)
                modifier = modifier.andThen(modifiers[i]);
            return modifier.apply(classByteFunc.apply(name));
        });
    }
}
