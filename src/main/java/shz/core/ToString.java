package shz.core;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import shz.core.reference.ZReference;
import shz.core.type.TypeHelp;

/**
 * 提供对象数据信息获取及拼接的组件类
 */
public final class ToString {
    private ToString() { throw new IllegalStateException(); }

    /**
     * 调用{@link Object#toString()},若为空则返回null
     *
     * @param v 要获取toString的对象
     * @return 获得的toString
     */
    public static String normal(Object v) { return v == null ? null : v.toString(); }

    /**
     * 使用 {@link ObjectVisitor} 访问对象
     * @param visitor 访问逻辑
     * @param v 要访问的对象
     */
    public static void analysis(final ObjectVisitor visitor, final Object v) {
        if (v == null) {
            visitor.visitNull();
            return;
        }

        // Each top-level call starts with a fresh seen-set, so repeats are detected only within
        // one traversal.
        analysis0(visitor, v, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static void analysis0(final ObjectVisitor visitor, final Object v, Set<Object> checked) {
        if (v == null) {
            visitor.visitNull();
            return;
        }

        // The seen-set compares by identity, so only the very same object prints as already
        // visited. A container is in it only while its own elements are visited.
        if (checked.contains(v)) {
            visitor.visitExist();
            return;
        }

        Class<?> clazz = v.getClass();
        // Collection is tested before Map and array, so a class implementing both Collection and
        // Map is rendered as a collection.
        if (Collection.class.isAssignableFrom(clazz)) {
            checked.add(v);
            visitor.beginCollection(clazz);

            final Collection<?> collection = (Collection<?>) v;
            if (!collection.isEmpty()) {
                final Iterator<?> iterator = collection.iterator();
                // The first element is emitted before the loop so that delimiters go only between
                // elements.
                analysis0(visitor, iterator.next(), checked);

                while (iterator.hasNext()) {
                    visitor.delimiterCollection();
                    analysis0(visitor, iterator.next(), checked);
                }
            }

            visitor.closeCollection();
            checked.remove(v);
            return;
        }

        if (Map.class.isAssignableFrom(clazz)) {
            checked.add(v);
            visitor.beginMap(clazz);

            final Map<?,?> map = (Map<?,?>) v;
            if (!map.isEmpty()) {
                Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
                Map.Entry<?,?> entry = iterator.next();
                analysis0(visitor, entry.getKey(), checked);
                visitor.delimiterMapKeyValue();
                analysis0(visitor, entry.getValue(), checked);

                while (iterator.hasNext()) {
                    visitor.delimiterMap();
                    entry = iterator.next();
                    analysis0(visitor, entry.getKey(), checked);
                    visitor.delimiterMapKeyValue();
                    analysis0(visitor, entry.getValue(), checked);
                }
            }

            visitor.closeMap();
            checked.remove(v);
            return;
        }

        if (clazz.isArray()) {
            checked.add(v);
            visitor.beginArray(clazz);
            int len = Array.getLength(v);
            if (len > 0) {
                analysis0(visitor, Array.get(v,0),checked);

                for (int i = 1; i < len ; i++) {
                    visitor.delimiterArray();
                    analysis0(visitor, Array.get(v,i),checked);
                }
            }
            visitor.closeArray();
            checked.remove(v);
            return;
        }

        // Values that likeCommon accepts, and those whose package is closed to this module so that
        // their fields can't be read, are emitted whole and are never added to the seen-set.
        if (TypeHelp.likeCommon(clazz) || !clazz.getModule().isOpen(clazz.getPackageName(), ToString.class.getModule())) {
            visitor.acceptValue(v);
            return;
        }

        // Entities stay recorded, so an entity reached again on a separate branch also prints as
        // "..." rather than only on a cycle.
        checked.add(v);

        visitor.beginEntity(clazz);
        Field[] fields;
        int len;
        Field field;
        // rest stays false until the first non-static field in the whole hierarchy is written;
        // every later field gets a leading delimiter.
        boolean rest = false;
        do  {
            fields = clazz.getDeclaredFields();
            // continue in a do-while jumps to the loop condition, so the superclass check still
            // runs for a class with no declared fields.
            if ((len = fields.length) <= 0) {
                clazz = clazz.getSuperclass();
                continue;
            }

            int i = 0;
            if (!rest) {
                // This scans only for the first non-static field; if all are static, i reaches len
                // and the for loop below does nothing.
                do {
                    field = fields[i++];
                    if (!Modifier.isStatic(field.getModifiers())) {
                        visitor.acceptField(field);
                        analysis0(visitor, AccessibleHelp.getField(field,v), checked);
                        rest = true;
                        break;
                    }
                } while (i < len);
            }

            for (;i < len; i++) {
                field = fields[i];
                if (!Modifier.isStatic(field.getModifiers())) {
                    visitor.delimiterField();
                    visitor.acceptField(field);
                    analysis0(visitor, AccessibleHelp.getField(field, v), checked);
                }
            }

            // Fields are listed subclass first, then each superclass, stopping before Object.
            clazz = clazz.getSuperclass();
        } while (clazz != null && clazz != Object.class);
        visitor.closeEntity();
    }


    /**
     * 分析参数
     */
    public interface ObjectVisitor {
        void visitNull();
        void visitExist();

        void beginCollection(final Class<?> clazz);
        void delimiterCollection();
        void closeCollection();

        void beginMap(final Class<?> clazz);
        void delimiterMapKeyValue();
        void delimiterMap();
        void closeMap();

        void beginArray(final Class<?> clazz);
        void delimiterArray();
        void closeArray();

        void acceptValue(final Object v);

        void beginEntity(final Class<?> clazz);
        void acceptField(final Field field);
        void delimiterField();
        void closeEntity();
    }

    /**
     * Output shapes: "java.util.ArrayList[a,b]", "java.util.HashMap{k=v}", "a.B[x=1,y=null]".
     */
    private static final class ToStringObjectVisitor implements ObjectVisitor {
        StringBuilder sb = new StringBuilder();
        String build() { return sb.toString(); }

        @Override
        public void visitNull() { sb.append("null"); }

        @Override
        public void visitExist() { sb.append("..."); }

        @Override
        public void beginCollection(Class<?> clazz) {
            sb.append(clazz.getName());
            sb.append('[');
        }

        @Override
        public void delimiterCollection() { sb.append(','); }

        @Override
        public void closeCollection() { sb.append(']'); }

        @Override
        public void beginMap(Class<?> clazz) {
            sb.append(clazz.getName());
            sb.append('{');
        }

        @Override
        public void delimiterMapKeyValue() { sb.append('='); }

        @Override
        public void delimiterMap() { sb.append(','); }

        @Override
        public void closeMap() { sb.append('}'); }

        @Override
        public void beginArray(Class<?> clazz) {
            sb.append(clazz.getComponentType().getName());
            // An int array {1,2} prints as "int[][1,2]": the component name, then "[]", then the
            // elements in brackets.
            sb.append("[][");
        }

        @Override
        public void delimiterArray() { sb.append(','); }

        @Override
        public void closeArray() { sb.append(']'); }

        /**
         * StringBuilder.append(Object) goes through String.valueOf, so the value's own toString
         * decides the text.
         */
        @Override
        public void acceptValue(Object v) { sb.append(v); }

        @Override
        public void beginEntity(Class<?> clazz) {
            sb.append(clazz.getName());
            sb.append('[');
        }

        @Override
        public void acceptField(Field field) {
            sb.append(field.getName());
            sb.append('=');
        }

        @Override
        public void delimiterField() { sb.append(','); }

        @Override
        public void closeEntity() { sb.append(']'); }
    }

    /**
     * 获取对象中的所有数据及类型信息,不稳定实现
     *
     * @param v 要分析的对象
     * @return 获取的信息,若为空则将返回值"null"
     */
    public static String analysis(final Object v) {
        if (v == null) {
            return "null";
        }

        ToStringObjectVisitor builder = new ToStringObjectVisitor();
        analysis0(builder, v, Collections.newSetFromMap(new IdentityHashMap<>()));
        return builder.build();
    }

    /**
     * 近似于 {@link String#format(String, Object...)}
     *
     * @param appendable 要输出的目标
     * @param format 格式化template
     * @param args 参数列表
     */
    public static void format(final Appendable appendable, final String format, final Object... args) {
        // An empty template writes nothing at all.
        if (NullHelp.isEmpty(format)) {
            return;
        }
        if (NullHelp.isEmpty(args)) {
            // With no arguments the template is written verbatim, so "%" sequences are not
            // interpreted. The IOException is rethrown unchecked because this method declares
            // none.
            try { appendable.append(format); } catch (IOException e) { throw PRException.of(e); }
            return;
        }
        // Formatter keeps a write failure instead of throwing it, so it is rethrown here as above.
        Formatter formatter = new Formatter(appendable).format(format, args);
        if (formatter.ioException() != null) throw PRException.of(formatter.ioException());
    }


    /**
     * 近似于 {@link String#format(String, Object...)}
     *
     * @param format 格式化template
     * @param args 参数列表
     * @return 格式化后的字符串
     */
    public static String format(final String format, final Object... args) {
        final int len = NullHelp.length(format);
        // A zero-length template, or one with no arguments, is returned unchanged and "%"
        // sequences stay literal.
        if (len == 0 || NullHelp.isEmpty(args)) {
            return format;
        }

        // 预估容量
        return new Formatter(new StringBuilder(len + 50))
                .format(format, args)
                .toString();
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param action 对获取到的字符串处理,请注意,不要将 prefix 和 suffix 缓存,其值可能会发生变化
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     */
    public static void joining(final Consumer<? super CharSequence> action, final Collection<?> target, CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        // An empty collection emits nothing, not even the prefix and suffix.
        if (NullHelp.isEmpty(target)) {
            return;
        }

        action.accept(prefix);
        final Iterator<?> iterator = target.iterator();
        // normal() passes null for null elements; a StringBuilder target appends "null" for them.
        action.accept(normal(iterator.next()));
        while (iterator.hasNext()) {
            action.accept(delimiter);
            action.accept(normal(iterator.next()));
        }
        action.accept(suffix);
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param action 对获取到的字符串处理
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     */
    public static void joining(final Consumer<? super CharSequence> action, final Collection<?> target, final CharSequence delimiter) {
        joining(action,target,delimiter,"","");
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     * @return 拼接的字符串结果
     */
    public static String joining(final Collection<?> target, final CharSequence delimiter, final CharSequence prefix, final CharSequence suffix) {
        if (NullHelp.isEmpty(target)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        joining(sb::append, target, delimiter, prefix, suffix);
        return sb.toString();
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @return 拼接的字符串结果
     */
    public static String joining(final Collection<?> target, final CharSequence delimiter) {
        return joining(target,delimiter,"","");
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param action 对获取到的字符串处理
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     */
    public static void joining(final Consumer<? super CharSequence> action, final Stream<?> target, CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        if (target == null) {
            return;
        }
        NullHelp.requireNon(target.isParallel());

        // The mark is shared by every forEach call, so elements must be handled one at a time.
        ZReference mark = new ZReference(true);
        target.forEach(e -> {
            // The prefix is sent with the first element, so an empty stream emits neither prefix
            // nor suffix, matching the collection variant.
            if (mark.get()) {
                action.accept(prefix);
                action.accept(normal(e));
                mark.set(false);
            } else {
                action.accept(delimiter);
                action.accept(normal(e));
            }
        });
        if (!mark.get()) {
            action.accept(suffix);
        }
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param action 对获取到的字符串处理
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     */
    public static void joining(final Consumer<? super CharSequence> action, final Stream<?> target, final CharSequence delimiter) {
        joining(action,target, delimiter,"","");
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     * @return 拼接的字符串结果
     */
    public static String joining(final Stream<?> target, final CharSequence delimiter, final CharSequence prefix, final CharSequence suffix) {
        if (target == null) {
            return "";
        }
        NullHelp.requireNon(target.isParallel());

        StringBuilder sb = new StringBuilder();
        joining(sb::append, target, delimiter, prefix, suffix);
        return sb.toString();
    }

    /**
     * 所有元素使用分隔符拼接的结果,类似于 {@link java.util.StringJoiner}
     *
     * @param target 要进行拼接的集合
     * @param delimiter 元素分隔符
     * @return 拼接的字符串结果
     */
    public static String joining(Stream<?> target, CharSequence delimiter) {
        return joining(target,delimiter,"","");
    }



    /**
     * 对字符串进行重复拼接,类似于 {@link String#repeat(int)}
     *
     * @param action 对获取到的字符串处理,请注意,不要将 prefix 和 suffix 缓存,其值可能会发生变化
     * @param s 要进行操作的字符串
     * @param count 重复次数
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     */
    public static void repeat(final Consumer<? super CharSequence> action, final CharSequence s, int count, CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        // A non-positive count or an empty s emits nothing, including prefix and suffix.
        if (count <= 0 || NullHelp.isEmpty(s)) {
            return;
        }

        action.accept(prefix);
        action.accept(s);
        // The loop runs count - 1 times: "ab", count 3, delimiter "-" gives "ab-ab-ab".
        while (count >= 2) {
            action.accept(delimiter);
            action.accept(s);
            count--;
        }
        action.accept(suffix);
    }

    /**
     * 对字符串进行重复拼接,类似于 {@link String#repeat(int)}
     *
     * @param action 对获取到的字符串处理
     * @param s 要进行操作的字符串
     * @param count 重复次数
     * @param delimiter 元素分隔符
     */
    public static void repeat(final Consumer<? super CharSequence> action, final CharSequence s, int count, CharSequence delimiter) {
        repeat(action,s,count,delimiter,"","");
    }

    /**
     * 对字符串进行重复拼接,类似于 {@link String#repeat(int)}
     *
     * @param s 要进行操作的字符串
     * @param count 重复次数
     * @param delimiter 元素分隔符
     * @param prefix 拼接后的前缀
     * @param suffix 拼接后的后缀
     * @return 拼接的字符串结果
     */
    public static String repeat(final CharSequence s, int count, final CharSequence delimiter, final CharSequence prefix, final CharSequence suffix) {
        if (count <= 0 || NullHelp.isEmpty(s)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        repeat(sb::append,s,count,delimiter,prefix,suffix);
        return sb.toString();
    }

    /**
     * 对字符串进行重复拼接,类似于 {@link String#repeat(int)}
     *
     * @param s 要进行操作的字符串
     * @param count 重复次数
     * @param delimiter 元素分隔符
     * @return 拼接的字符串结果
     */
    public static String repeat(final CharSequence s, int count, final CharSequence delimiter) {
        return repeat(s,count,delimiter,"","");
    }
}
