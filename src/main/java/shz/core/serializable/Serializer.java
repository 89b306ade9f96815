/*
 * Static helpers that turn objects into Java-serialized bytes, Base64 text or long values and
 * back, returning an empty array or null instead of throwing on failure. getFieldName reads a
 * serializable method reference's SerializedLambda to derive a field name from its get method and
 * caches the result per lambda class. The list and array variants route every getter through
 * getFieldName, so they share that cache.
 */
package shz.core.serializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import shz.core.ArrayHelp;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.StringHelp;
import shz.core.ToList;
import shz.core.cache.SimpleCache;
import shz.core.constant.ArrayConstant;

/**
 * 序列化工具类
 */
public final class Serializer {
    /**
     * 禁止实例化
     */
    private Serializer() {
        throw new IllegalStateException();
    }

    /**
     * 序列化
     *
     * @param obj 被序列化对象
     * @return 字节数组
     */
    public static byte[] serialize(Object obj) {
        // null maps to the empty array, the same result as a failed write, so callers cannot tell
        // the two apart.
        if (obj == null) return ArrayConstant.EMPTY_BYTE_ARRAY;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(obj);
            // ObjectOutputStream buffers internally; flushing before toByteArray ensures all
            // written bytes are in baos.
            oos.flush();
            return baos.toByteArray();
        } catch (Exception e) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
    }

    /**
     * 反序列化
     *
     * @param bytes 字节数组
     * @return 对象
     */
    public static <T> T deserialize(byte[] bytes) {
        if (NullHelp.isEmpty(bytes)) return null;
        final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try (final ObjectInputStream ois = new ObjectInputStream(bais)) {
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment, not here.
            return (T) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 序列化后转换为字符串
     *
     * @param obj 对象
     * @return 字符串
     */
    public static String toString(Object obj) {
        final byte[] serialize = serialize(obj);
        // A zero-length result covers both null input and a failed write; either one gives null,
        // not an empty string.
        if (serialize.length == 0) return null;
        return Base64.getEncoder().encodeToString(serialize);
    }

    /**
     * 反序列化字符串
     *
     * @param s 字符串
     * @return 对象
     */
    public static <T> T fromString(String s) {
        try {
            // Malformed Base64 or a null s throws inside this try and yields null.
            return deserialize(Base64.getDecoder().decode(s));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 转换为long值
     *
     * @param obj 源数据
     * @return long
     */
    public static long toLong(Object obj) {
        return ArrayHelp.toLong(serialize(obj));
    }

    /**
     * 转换为无符号long值
     *
     * @param obj 源数据
     * @return long
     */
    public static long toUnsignedLong(Object obj) {
        return ArrayHelp.toUnsignedLong(serialize(obj));
    }

    /**
     * Keyed by the getter's runtime class; the JVM generates one class per lambda or
     * method-reference site, so each site is parsed once.
     */
    private static final SimpleCache<Class<?>, String> GETTER_FIELD_NAME_CACHE = new SimpleCache<>();

    /**
     * get Field Name
     *
     * @param getter 方法函数
     * @return 字段名
     */
    public static <T> String getFieldName(SerializableGetter<T> getter) {
        Objects.requireNonNull(getter);
        final Class<?> cls = getter.getClass();
        return GETTER_FIELD_NAME_CACHE.get(cls, () -> {
            try {
                // Serializable lambdas carry a private synthetic writeReplace that returns a
                // SerializedLambda naming the implementing method.
                final Method method = cls.getDeclaredMethod("writeReplace");
                method.setAccessible(true);
                final SerializedLambda serializedLambda = (SerializedLambda) method.invoke(getter);
                // For User::getUserName this is getUserName; an inline lambda yields a synthetic
                // lambda$ name instead.
                final String getMethodName = serializedLambda.getImplMethodName();
                NullHelp.requireNon(!getMethodName.startsWith("get"), "不是get方法");
                // substring(3) strips the get prefix, so getUserName becomes UserName before
                // StringHelp.pojo.
                return StringHelp.pojo(getMethodName.substring(3));
            } catch (Exception e) {
                // Reflection or naming failures propagate wrapped in PRException.
                throw PRException.of(e);
            }
        });
    }

    /**
     * getFieldNames. 每个都会解析, 比较耗性能, 慎用
     *
     * @param getters get方法
     * @return 字段名
     */
    public static <T> List<String> getFieldNames(List<SerializableGetter<T>> getters) {
        if (NullHelp.isEmpty(getters)) return Collections.emptyList();
        // Names come out in the list's order.
        return ToList.explicitCollect(getters.stream().map(Serializer::getFieldName), getters.size());
    }

    /**
     * getFieldNames. 每个都会解析, 比较耗性能, 慎用
     *
     * @param getters get方法
     * @return 字段名
     */
    @SafeVarargs
    public static <T> List<String> getFieldNames(final SerializableGetter<T>... getters) {
        return getFieldNames(ToList.asList(getters));
    }

    /**
     * getFieldNames. 每个都会解析, 比较耗性能, 慎用
     *
     * @param getters get方法
     * @return 字段名
     */
    public static <T> String[] getFieldNameArray(final List<SerializableGetter<T>> getters) {
        if (NullHelp.isEmpty(getters)) return ArrayConstant.EMPTY_STRING_ARRAY;
        final String[] arr = new String[getters.size()];
        // Slot i receives the name from getter i, keeping the order.
        Arrays.setAll(arr, i -> getFieldName(getters.get(i)));
        return arr;
    }

    /**
     * getFieldNames. 每个都会解析, 比较耗性能, 慎用
     *
     * @param getters get方法
     * @return 字段名
     */
    public static <T> String[] getFieldNameArray(final SerializableGetter<T>... getters) {
        return getFieldNameArray(ToList.asList(getters));
    }
}
