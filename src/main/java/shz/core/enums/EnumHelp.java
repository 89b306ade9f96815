/*
 * Static helpers that list enum constants for an enum class, for an interface implemented by
 * enums, or for an enum named by its full or simple class name. Interface and name lookups visit
 * classes through TypeHelp.consumerClasses and memoize results in concurrent maps, storing
 * sentinel values for misses so a failed search is not repeated. The string-based getEnumConstants
 * builds on enumClass.
 */
package shz.core.enums;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shz.core.NullHelp;
import shz.core.cl.ClassLoaderHelp;
import shz.core.constant.ArrayConstant;
import shz.core.constant.NullConstant;
import shz.core.reference.LReference;
import shz.core.type.TypeHelp;

/**
 * 枚举工具
 */
public final class EnumHelp {
    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private EnumHelp() {
        throw new IllegalStateException();
    }

    /**
     * 获取枚举列表，等同于 {@link Enum#values()}
     * 如果枚举类型非 {@link Enum} 类型，返回空列表
     */
    public static <T> List<T> enumSet(Class<T> cls) {
        if (cls == null) return Collections.emptyList();
        T[] enumConstants = cls.getEnumConstants();
        if (enumConstants == null) return Collections.emptyList();
        // The returned list is a fixed-size view of the copied constants array.
        return Arrays.asList(enumConstants);
    }

    /**
     * Keyed by interface; holds either the collected constants or the shared empty array as a
     * no-match marker.
     */
    private static final Map<Class<?>, Object[]> ENUM_CACHE = new ConcurrentHashMap<>(128);

    /**
     * 获取枚举列表，等同于 {@link Enum#values()}
     * 如果为接口，则获取其下所有枚举列表
     * 若不是 {@link Enum} 类型，直接返回 null
     */
    public static <T> T[] getEnumConstants(Class<?> cls) {
        if (cls == null) return null;
        T[] enumConstants = (T[]) cls.getEnumConstants();
        if (enumConstants != null) return enumConstants;
        if (!cls.isInterface()) return null;
        // The search runs once per interface, and later calls read the cached array.
        Object[] array = ENUM_CACHE.computeIfAbsent(cls, k -> {
            List<T> result = new LinkedList<>();
            TypeHelp.consumerClasses(c -> {
                if (c.isEnum() && cls.isAssignableFrom(c)) {
                    T[] enums = (T[]) c.getEnumConstants();
                    if (enums != null) result.addAll(Arrays.asList(enums));
                }
                return 0;
            }, 0);
            // The array is created with the interface as its component type, so callers expecting
            // an array of that interface can use the cast result.
            return result.isEmpty() ? ArrayConstant.EMPTY_OBJECT_ARRAY : result.toArray((Object[]) Array.newInstance(cls, result.size()));
        });
        // An interface that no visited enum implements yields null, the same as a non-enum class.
        return array == ArrayConstant.EMPTY_OBJECT_ARRAY ? null : (T[]) array;
    }

    private static final Map<String, Class<?>> ENUM_TYPE_CLASS_CACHE = new ConcurrentHashMap<>(128);

    /**
     * 根据枚举类型描述获取枚举类型
     * 枚举类型描述：{@link Class#getName()} or {@link Class#getSimpleName()}
     */
    @SuppressWarnings("unchecked")
    public static <T extends IEnum<?, ?>> Class<T> enumClass(String typeName) {
        if (NullHelp.isBlank(typeName)) return null;
        // A name with a dot after its first character is treated as fully qualified and loaded
        // directly; any other name is matched against simple names.
        Class<T> enumClass = (Class<T>) ENUM_TYPE_CLASS_CACHE.computeIfAbsent(typeName, k -> {
            if (typeName.indexOf(".") > 0) {
                Class<?> cls = ClassLoaderHelp.load(typeName);
                // NullConstant.CLASS marks a miss because ConcurrentHashMap cannot hold null
                // values, and without it every lookup of an unknown name would search again.
                return cls != null && cls.isEnum() && IEnum.class.isAssignableFrom(cls) ? cls : NullConstant.CLASS;
            }
            LReference<Class<?>> reference = new LReference<>();
            TypeHelp.consumerClasses(c -> {
                // Simple-name matching also requires the IEnum interface, so unrelated enums with
                // the same simple name are ignored.
                if (c.isEnum() && IEnum.class.isAssignableFrom(c) && c.getSimpleName().equals(typeName)) {
                    reference.set(c);
                    return 1;
                }
                return 0;
            }, 1);
            Class<?> cls = reference.get();
            return cls == null ? NullConstant.CLASS : cls;
        });
        return enumClass == NullConstant.CLASS ? null : enumClass;
    }

    /**
     * 根据枚举类型描述获取枚举列表
     * 枚举类型描述：{@link Class#getName()} or {@link Class#getSimpleName()}
     */
    public static <T extends IEnum<?, ?>> T[] getEnumConstants(String typeName) {
        Class<T> enumClass = enumClass(typeName);
        // Class.getEnumConstants returns a fresh copy, so callers may modify the array.
        return enumClass == null ? null : enumClass.getEnumConstants();
    }
}
