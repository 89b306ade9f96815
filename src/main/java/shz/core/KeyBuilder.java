package shz.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import shz.core.hash.MdHash;
import shz.core.type.TypeHelp;

/**
 * 键构建器
 */
public final class KeyBuilder {

    /**
     * sb
     */
    StringBuilder sb;


    private KeyBuilder(int capacity) {
        this.sb = new StringBuilder(capacity);
    }

    /**
     * 获取键键构建器
     *
     * @param key      键
     * @param capacity 容量
     * @return KeyBuilder
     */
    public static KeyBuilder of(String key, int capacity) {
        // The builder is sized for the key plus the expected appended text, e.g. "user" with 100
        // gives 104.
        KeyBuilder cacheKeyBuilder = new KeyBuilder(key.length() + capacity);
        cacheKeyBuilder.sb.append(key);
        return cacheKeyBuilder;
    }

    /**
     * 获取键键构建器
     *
     * @param key 键
     * @return KeyBuilder
     */
    public static KeyBuilder of(String key) {
        return of(key, 100);
    }

    /**
     * 添加单个项目
     * <p>
     * 可指定名称过滤
     *
     * @param arg  对象
     * @param keys 属性
     * @return KeyBuilder
     */
    public KeyBuilder append(Object arg, String... keys) {
        // Segments are joined with ":", and there is no leading colon when the builder's key is
        // empty.
        if (sb.length() > 0) {
            sb.append(":");
        }
        // Empty arguments still take a segment, so argument positions stay stable.
        if (NullHelp.isEmpty(arg)) {
            sb.append("null");
            return this;
        }

        Map<String, ?> deep = ToMap.getDeep(arg);
        Map<String, String> map = ToMap.get(deep.size()).build();
        deep.forEach((k, v) -> {
            map.put(k, ToString.normal(v));
        });
        // Objects that yield no properties are keyed by their type. Maps and other non-common
        // types become "null".
        if (map.isEmpty()) {
            Class<?> cls = arg.getClass();
            if (Collection.class.isAssignableFrom(cls)) {
                //| 集合类型
                sb.append(generateKey((Collection) arg));
            } else if(cls.isArray()){
                //| 数组类型
                sb.append(generateArrayKey(arg));
            } else if(Map.class.isAssignableFrom(cls)){
                sb.append("null");
            } else if (TypeHelp.likeCommon(cls)) {
                //| 常规类型
                sb.append(arg);
            } else {
                //| 其他类型
                sb.append("null");
            }

            return this;
        }

        // Property values are joined with "-".
        generateKey(sb, map, keys);
        return this;
    }

    /**
     * 生成键
     *
     * @param collection 集合
     * @return 非List集合会排序, 过长时用MD5
     */
    public static String generateKey(Collection<?> collection) {
        if (NullHelp.isEmpty(collection)) {
            return "null";
        }

        List<?> list;
        // A List keeps its order. Other collections are sorted so the key does not depend on
        // iteration order. Collator compares Strings, so elements are sorted by their string form.
        if (collection instanceof List) {
            list = (List<?>) collection;
        } else {
            list = ToList.explicitCollect(collection.stream().map(e -> String.valueOf(e))
                    .sorted(Collator.getInstance(Locale.CHINA)), collection.size());
        }
        StringBuilder sb = new StringBuilder(100);
        sb.append(list.get(0));
        int size = list.size();
        for (int i = 1; i < size; i++) {
            sb.append("-").append(list.get(i));
        }
        String s = sb.toString();
        // Strings over 200 characters become a 32-character hex MD5. The bytes use the platform
        // default charset.
        return s.length() > 200 ? Coder.hexEncode(MdHash.MD5.hash(s.getBytes())) : s;
    }

    /**
     * 生成以“-”分隔的键
     *
     * @param array 数组
     * @return String
     */
    @SuppressWarnings("all")
    public static String generateArrayKey(Object array) {
        if (array == null || !array.getClass().isArray()) {
            return "null";
        }

        int len = Array.getLength(array);
        if (len == 0) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(100);
        // Array.get boxes primitive elements, e.g. int {1,2,3} gives "1-2-3".
        sb.append(Array.get(array, 0));
        for (int i = 1; i < len; i++) {
            sb.append("-").append(Array.get(array, i));
        }

        String s = sb.toString();
        return s.length() > 200 ? Coder.hexEncode(MdHash.MD5.hash(s.getBytes())) : s;
    }

    /**
     * 生成以“-”分隔的键
     *
     * @param sb   sb
     * @param map  原始map
     * @param keys 属性
     */
    public static void generateKey(StringBuilder sb, Map<String, String> map, String... keys) {
        if(NullHelp.isEmpty(map)){
            return;
        }

        //| 获取排序键名集合
        List<String> list = NullHelp.isEmpty(keys) ? new ArrayList<>(map.keySet()) : Arrays.asList(keys);
        list.sort(Collator.getInstance(Locale.CHINA));
        // A key absent from the map appends "null".
        sb.append(map.get(list.get(0)));
        int size = list.size();
        for (int i = 1; i < size; i++) {
            sb.append("-").append(map.get(list.get(i)));
        }
    }

    /**
     * 构建
     *
     * @return String
     */
    public String build() {
        return sb.toString();
    }

    /**
     * 对一个方法构造key
     *
     * @param key        key
     * @param method     方法
     * @param arguments  参数
     * @param aCls       注解类
     * @param keys       注解获取键方法
     * @param <A>        泛型
     * @return String
     */
    public static <A extends Annotation> String generateKey(String key, Method method, Object[] arguments, Class<A> aCls, Function<A, String[]> keys) {
        // Only parameters carrying aCls contribute, in parameter order. The annotation supplies
        // the property names to use.
        KeyBuilder builder = of(key);
        if (NullHelp.nonEmpty(arguments)) {
            Parameter[] parameters = method.getParameters();
            if (NullHelp.nonEmpty(parameters)) {
                for (int i = 0; i < parameters.length; i++) {
                    A cacheKey = parameters[i].getAnnotation(aCls);
                    if (cacheKey != null) {
                        builder.append(arguments[i], keys.apply(cacheKey));
                    }
                }
            }
        }
        return builder.build();
    }
}
