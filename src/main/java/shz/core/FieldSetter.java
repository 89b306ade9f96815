/*
 * Converts loosely typed values into target Java types and writes them into fields through
 * reflection. cast converts one simple value. parse turns blank text into null and sends arrays
 * and collections to create. create recurses through arrays, collections, maps and plain model
 * objects, falls back to cast for simple types, and fills model fields from a name-value map.
 * simpleSet and copy write single fields through cast and leave a field untouched when a non-null
 * value cannot be converted. creates maps a list of sources through create.
 */
package shz.core;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import shz.core.cl.ClassLoaderHelp;
import shz.core.enums.IEnum;
import shz.core.time.ToDate;
import shz.core.time.ToInstant;
import shz.core.time.ToLocalDate;
import shz.core.time.ToLocalDateTime;
import shz.core.time.ToLocalTime;
import shz.core.time.ToLong;
import shz.core.time.ToTimestamp;
import shz.core.time.ToZonedDateTime;
import shz.core.type.TypeHelp;

/**
 * 字段值转换及设置工具
 */
@SuppressWarnings("unchecked")
public final class FieldSetter {

    /**
     * Throwing here stops instantiation even through reflection, since the class only offers
     * static methods.
     */
    private FieldSetter() {
        throw new IllegalStateException();
    }

    /**
     * 转换为简单类型(数字、布尔、字符、字符串、枚举、日期等)，无法转换时返回null
     *
     * @param value 值
     * @param cls   目标类型
     * @return 转换后的值
     */
    public static <T> T cast(Object value, Class<? extends T> cls) {
        if (value == null || cls == null) return (T) value;
        // Wrapping maps a primitive target to its box, for example int.class to Integer.class. The
        // chain below can then compare against wrapper classes only, and isInstance works on boxed
        // values.
        Class<?> c = MethodType.methodType(cls).wrap().returnType();
        if (c.isInstance(value)) return (T) value;
        // Any value becomes its toString for a string target, and this runs before the blank
        // check, so a blank string is kept as it is.
        if (c == String.class || c == CharSequence.class) return (T) value.toString();
        if (value instanceof CharSequence) {
            // Blank text gives null for every non-string target. Trimming means " 42 " reaches the
            // number converters as "42".
            if (NullHelp.isBlank(value)) return null;
            value = value.toString().trim();
        }
        // For a Long target, Date and TemporalAccessor values go through ToLong and other values
        // through NumberHelp. A Number target is served as BigDecimal. Character takes the first
        // character of toString. The last branch tries a one-argument constructor only for text
        // values.
        Object result = c == Integer.class ? NumberHelp.getInteger(value)
                : c == Long.class ? value instanceof Date || value instanceof TemporalAccessor ? ToLong.from(value)
                        : NumberHelp.getLong(value)
                : c == Double.class ? NumberHelp.getDouble(value)
                : c == Boolean.class ? (Object) Help.isTrue(value)
                : c == Character.class ? (Object) value.toString().charAt(0)
                : c == Byte.class ? NumberHelp.getByte(value)
                : c == Short.class ? NumberHelp.getShort(value)
                : c == Float.class ? NumberHelp.getFloat(value)
                : c == BigDecimal.class || c == Number.class ? NumberHelp.getBigDecimal(value)
                : c == BigInteger.class ? NumberHelp.getBigInteger(value)
                : c == AtomicInteger.class ? NumberHelp.getAtomicInteger(value)
                : c == AtomicLong.class ? NumberHelp.getAtomicLong(value)
                : c.isEnum() ? toEnum(value, c)
                : c == LocalDateTime.class ? ToLocalDateTime.from(value)
                : c == LocalDate.class ? ToLocalDate.from(value)
                : c == LocalTime.class ? ToLocalTime.from(value)
                : c == Timestamp.class ? ToTimestamp.from(value)
                : c == Date.class ? ToDate.from(value)
                : c == Instant.class ? ToInstant.from(value)
                : c == ZonedDateTime.class ? ToZonedDateTime.from(value)
                : c == Class.class ? ClassLoaderHelp.load(value.toString())
                // 其余类型(如URI、Locale)尝试单参构造
                : value instanceof CharSequence && TypeHelp.likeCommon(c) ? AccessibleHelp.newInstance(c, value)
                : null;
        // A converter result of the wrong type or null ends as null, so the unchecked cast never
        // hands the caller a mismatched object.
        return c.isInstance(result) ? (T) result : null;
    }

    /**
     * Two passes: the first matches a constant's exact, case-sensitive name, the second matches
     * only IEnum constants by code. A name match therefore wins over a code match. A code equal to
     * the raw value, or whose string equals the value's string, matches, so both 1 and "1" find a
     * constant whose code is 1.
     */
    private static Object toEnum(Object value, Class<?> cls) {
        String s = value.toString();
        for (Object e : cls.getEnumConstants())
            if (((Enum<?>) e).name().equals(s)) return e;
        // 按枚举标识码查找
        for (Object e : cls.getEnumConstants())
            if (e instanceof IEnum) {
                Object code = ((IEnum<?, ?>) e).getCode();
                if (Objects.equals(code, value) || code != null && code.toString().equals(s)) return e;
            }
        return null;
    }

    /**
     * 将文本转换为指定类型，空白返回null，数组及集合以,分隔
     *
     * @param text 文本
     * @param cls  目标类型
     * @return 转换后的值
     */
    public static <T> T parse(String text, Class<? extends T> cls) {
        // Arrays and collections go to create with cls as both class and type, so a raw collection
        // target gets Object elements; the split into elements happens in create through
        // ToList.asList.
        if (NullHelp.isBlank(text)) return null;
        return cls.isArray() || Collection.class.isAssignableFrom(cls) ? create(text, cls, cls) : cast(text, cls);
    }

    /**
     * 设置字段值(必要时先转换)，字段为null时忽略，非null值无法转换时不设置
     *
     * @param field  字段
     * @param target 目标对象
     * @param value  值
     */
    public static void simpleSet(Field field, Object target, Object value) {
        if (field == null) return;
        // A null v with a non-null value means conversion failed, and the field keeps its old
        // value; a null value is written through as null.
        Object v = cast(value, field.getType());
        if (v != null || value == null) AccessibleHelp.setField(field, target, v);
    }

    /**
     * 根据数据源创建指定类型对象(简单类型、集合、数组、Map及模型，支持泛型); 模型字段按字段名或其下划线形式取值
     *
     * @param source 数据源
     * @param cls    目标类型
     * @param type   目标泛型类型
     * @return 创建的对象
     */
    public static <T> T create(Object source, Class<? extends T> cls, Type type) {
        if (source == null) return null;
        if (type == null) type = cls;
        // Wildcards and type variables are replaced by their first bound until neither is left, so
        // "? extends T" with T bounded by Number ends at Number.
        while (type instanceof WildcardType || type instanceof TypeVariable)
            type = type instanceof WildcardType ? ((WildcardType) type).getUpperBounds()[0]
                    : ((TypeVariable<?>) type).getBounds()[0];
        // With no class given and none derivable from the type, the source is returned unchanged.
        if (cls == null && (cls = TypeHelp.toClass(type)) == null) return (T) source;
        // For a simple target a Map source stands for its first value in the map's iteration
        // order, and an empty map gives null.
        if (TypeHelp.likeCommon(cls)) {
            if (source instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) source;
                source = map.isEmpty() ? null : map.values().iterator().next();
            }
            return cast(source, cls);
        }
        Type[] args = TypeHelp.getActualTypeArguments(type);
        // A source that already fits is returned as it is only when no type arguments or generic
        // array demand element conversion; a parameterized collection is rebuilt so its elements
        // get converted.
        if (cls.isInstance(source) && args.length == 0 && !(type instanceof GenericArrayType)) return (T) source;
        if (cls.isArray()) {
            List<?> list = ToList.asList(source);
            Class<?> cCls = cls.getComponentType();
            Type cType = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType() : cCls;
            Object array = Array.newInstance(cCls, list.size());
            for (int i = 0; i < list.size(); i++) {
                Object e = create(list.get(i), cCls, cType);
                // A null element is skipped for a primitive component, so that slot keeps its
                // default 0 or false instead of failing in Array.set.
                if (e != null || !cCls.isPrimitive()) Array.set(array, i, e);
            }
            return (T) array;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            // When cls cannot be instantiated, as for an interface, a LinkedList is used only if
            // it fits cls. List, Collection, Queue or Deque get one; Set gets null.
            Collection<Object> c = (Collection<Object>) AccessibleHelp.<Object>newInstance(cls);
            if (c == null) {
                if (!cls.isAssignableFrom(LinkedList.class)) return null;
                c = new LinkedList<>();
            }
            // Elements are created with a null class so each one's class is derived from the
            // element type.
            Type eType = args.length == 0 ? Object.class : args[0];
            for (Object e : ToList.asList(source)) c.add(create(e, null, eType));
            return (T) c;
        }
        if (Map.class.isAssignableFrom(cls)) {
            // Unlike collections, a map type that cannot be instantiated has no fallback and gives
            // null. Key and value types are used only when exactly two type arguments exist.
            Map<Object, Object> m = (Map<Object, Object>) AccessibleHelp.<Object>newInstance(cls);
            if (m == null) return null;
            Type kType = args.length == 2 ? args[0] : Object.class, vType = args.length == 2 ? args[1] : Object.class;
            ToMap.getSimple(source).forEach((k, v) -> m.put(create(k, null, kType), create(v, null, vType)));
            return (T) m;
        }
        // 模型：按字段名取值，递归转换后设置
        T t = AccessibleHelp.newInstance(cls);
        if (t == null) return null;
        Map<String, ?> map = ToMap.getSimple(source);
        // An empty source map still returns the fresh instance, with its fields at their initial
        // values.
        if (map.isEmpty()) return t;
        // The field-to-type map resolves the model's type variables, so a field declared as T gets
        // the actual argument of the target type.
        Map<Field, Type> fieldTypeMap = TypeHelp.fieldType(type);
        for (Field f : AccessibleHelp.fields(cls)) {
            // 键为字段名或其下划线形式(如数据库列名user_name对应字段userName)
            String key = map.containsKey(f.getName()) ? f.getName() : StringHelp.humpToUnderlineLowerCase(f.getName());
            // Static fields and fields with no matching key are skipped, so those fields keep
            // their initial values.
            if (Modifier.isStatic(f.getModifiers()) || !map.containsKey(key)) continue;
            Object v = create(map.get(key), TypeHelp.fieldClass(f, fieldTypeMap), TypeHelp.fieldType(f, fieldTypeMap));
            // A null result is not written into a primitive field, which keeps its default.
            if (v != null || !f.getType().isPrimitive()) AccessibleHelp.setField(f, t, v);
        }
        return t;
    }

    /**
     * 批量创建指定类型对象
     *
     * @see #create(Object, Class, Type)
     */
    public static <T> List<T> creates(List<? extends Map<String, ?>> sources, Class<? extends T> cls, Type type) {
        // A null or empty list gives an immutable empty list; otherwise each map goes through
        // create and the result is sized to the input.
        if (NullHelp.isEmpty(sources)) return Collections.emptyList();
        return ToList.explicitCollect(sources.stream().map(s -> FieldSetter.<T>create(s, cls, type)), sources.size());
    }

    /**
     * 将映射的值按名称设置到目标对象的同名字段(子类优先)，无同名字段时忽略
     *
     * @param source 名称值映射
     * @param target 目标对象
     */
    public static void copy(Map<String, ?> source, Object target) {
        if (target == null || NullHelp.isEmpty(source)) return;
        source.forEach((name, value) -> {
            // Only the first non-static field with that name is taken (limit 1), and simpleSet
            // leaves it unchanged when the value cannot be converted. Names with no such field are
            // ignored.
            List<Field> fields = AccessibleHelp.fields(target.getClass(),
                    f -> f.getName().equals(name) && !Modifier.isStatic(f.getModifiers()), 1);
            if (!fields.isEmpty()) simpleSet(fields.get(0), target, value);
        });
    }
}
