package shz.core;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import shz.core.function.CharConsumer;
import shz.core.function.CharSequenceVisitor;
import shz.core.structure.CharIndex;

/**
 * 字符串辅助方法
 */
public final class StringHelp {
    private StringHelp() {
        throw new IllegalStateException();
    }

    /**
     * 当前字符串{@link String#equalsIgnoreCase(String)} 比较
     *
     * @param one   字符串
     * @param other 对比字符串
     * @return 是否相同
     */
    public static boolean equalsIgnoreCase(String one, String other) {
        // A null first argument gives false, even when both arguments are null.
        return one != null && one.equalsIgnoreCase(other);
    }

    /**
     * {@link #equalsIgnoreCase(String, String) false}
     */
    public static boolean nonEqualsIgnoreCase(String one, String other) {
        return !equalsIgnoreCase(one, other);
    }

    /**
     * 字符串是否以给定前缀集合中的一个开头，如果传入null，或者长度为0,返回false
     *
     * @param s      字符串
     * @param prefix 前缀集合
     * @return 字符串是否以给定前缀集合中的一个开头
     */
    public static boolean startsWithAny(String s, String... prefix) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(prefix)) {
            return false;
        }
        for (String e : prefix) {
            // Null prefixes are skipped. An empty prefix matches any non-empty s.
            if (e != null && s.startsWith(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@link #startsWithAny(String, String[]) false}
     */
    public static boolean nonStartsWithAny(String s, String... prefix) {
        return !startsWithAny(s, prefix);
    }

    /**
     * 字符串是否以给定前缀集合中的所有前缀开头，如果传入null，或者长度为0,返回false
     *
     * @param s      字符串
     * @param prefix 前缀集合
     * @return 字符串是否以给定前缀集合中的所有前缀开头
     */
    public static boolean startsWithAll(String s, String... prefix) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(prefix)) {
            return false;
        }
        for (String e : prefix) {
            // Null prefixes are skipped, so an array holding only nulls yields true.
            if (e != null && !s.startsWith(e)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * {@link #startsWithAll(String, String[]) false}
     */
    public static boolean nonStartsWithAll(String s, String... prefix) {
        return !startsWithAll(s, prefix);
    }

    /**
     * 字符串是否以给定后缀集合中的一个结尾，如果传入null，或者长度为0,返回false
     *
     * @param s      字符串
     * @param suffix 后缀集合
     * @return 字符串是否以给定后缀集合中的一个结尾
     */
    public static boolean endsWithAny(String s, String... suffix) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(suffix)) {
            return false;
        }
        for (String e : suffix) {
            if (e != null && s.endsWith(e)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * {@link #endsWithAny(String, String[]) false}
     */
    public static boolean nonEndsWithAny(String s, String... suffix) {
        return !endsWithAny(s, suffix);
    }

    /**
     * 字符串是否以给定后缀集合中的所有后缀结尾，如果传入null，或者长度为0,返回false
     *
     * @param s      字符串
     * @param suffix 后缀集合
     * @return 字符串是否以给定后缀集合中的所有后缀结尾
     */
    public static boolean endsWithAll(String s, String... suffix) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(suffix)) {
            return false;
        }
        for (String e : suffix) {
            if (e != null && !s.endsWith(e)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@link #endsWithAll(String, String[]) false}
     */
    public static boolean nonEndsWithAll(String s, String... suffix) {
        return !endsWithAll(s, suffix);
    }


    /**
     * 字符串是包含给定字符集合中的任意一个，如果传入null，或者长度为0,返回false
     *
     * @param s  字符串
     * @param es 集合
     * @return 字符串是包含给定字符集合中的任意一个
     */
    public static boolean containsAny(String s, String... es) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(es)) {
            return false;
        }
        for (String e : es) {
            if (e != null && s.contains(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@link #containsAny(String, String[])  false}
     */
    public static boolean nonContainsAny(String s, String... es) {
        return !containsAny(s, es);
    }

    /**
     * 字符串是包含给定字符集合中的所有，如果传入null，或者长度为0，返回false
     *
     * @param s  字符串
     * @param es 集合
     * @return 字符串是包含给定字符集合中的所有
     */
    public static boolean containsAll(String s, String... es) {
        if (NullHelp.isEmpty(s) || NullHelp.isEmpty(es)) {
            return false;
        }
        for (String e : es) {
            if (e != null && !s.contains(e)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@link #containsAll(String, String[]) false}
     */
    public static boolean nonContainsAll(String s, String... es) {
        return !containsAll(s, es);
    }


    /**
     * 字符串转long
     *  @param s          字符串
     * @return long
     */
    public static long toLong(String s) {
        // A null or empty string gives 0; otherwise its UTF-8 bytes go to ArrayHelp.toLong.
        return NullHelp.isEmpty(s) ? 0L : ArrayHelp.toLong(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 字符串转无符号的long
     *  @param s         字符串
     * @return unsigned long
     */
    public static long toUnsignedLong(String s) {
        return NullHelp.isEmpty(s) ? 0L : ArrayHelp.toUnsignedLong(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 自定义操作逻辑-驼峰转下换线小写
     *
     * @param action 操作逻辑
     * @param s      字符串
     * @return true 存在这个动作
     */
    public static boolean humpToUnderlineLowerCase(CharConsumer action, String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        // The first and last characters are only lowercased and never get an underscore; only
        // inner uppercase letters do. E.g. "UserID" gives "user_id" and "userName" gives
        // "user_name".
        char c = Character.toLowerCase(s.charAt(0));
        // A one-character string that is already lowercase reports false, so the caller returns
        // the original string.
        if (len == 1) {
            if (c == s.charAt(0)) {
                return false;
            }
            action.accept(c);
            return true;
        }

        action.accept(c);
        // For longer strings true is returned even when the output equals the input.
        for (int i = 1; i < len - 1; i++) {
            c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                action.accept('_');
                action.accept(Character.toLowerCase(c));
            } else {
                action.accept(c);
            }
        }
        action.accept(Character.toLowerCase(s.charAt(len - 1)));
        return true;
    }

    /**
     * 驼峰转下换线小写
     *
     * @param s 字符串
     * @return 转换后的字符串
     */
    public static String humpToUnderlineLowerCase(String s) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        // 34 is only an initial capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(34);
        return humpToUnderlineLowerCase(sb::append, s) ? sb.toString() : s;
    }

    /**
     * 自定义操作逻辑-驼峰转下换线大写
     *
     * @param action 操作逻辑
     * @param s      字符串
     * @return true 存在这个动作
     */
    public static boolean humpToUnderlineUpperCase(CharConsumer action, String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        // Inner uppercase letters keep their case after the underscore and all others are
        // uppercased, e.g. "userName" gives "USER_NAME".
        char c = Character.toUpperCase(s.charAt(0));
        if (len == 1) {
            if (c == s.charAt(0)) {
                return false;
            }
            action.accept(c);
            return true;
        }

        action.accept(c);
        for (int i = 1; i < len - 1; i++) {
            c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                action.accept('_');
                action.accept(c);
            } else {
                action.accept(Character.toUpperCase(c));
            }
        }
        action.accept(Character.toUpperCase(s.charAt(len - 1)));
        return true;
    }

    /**
     * 驼峰转下换线大写
     *
     * @param s 字符串
     * @return 转换后的字符串
     */
    public static String humpToUnderlineUpperCase(String s) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder(34);
        return humpToUnderlineUpperCase(sb::append, s) ? sb.toString() : s;
    }

    /**
     * 下划线转驼峰模式
     *
     * @param action     操作逻辑
     * @param s          字符串
     * @param capitalize 首字母是否大写
     * @return true 存在这个动作
     */
    public static boolean underlineToHump(CharConsumer action, String s, boolean capitalize) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        // The first character is only re-cased, so a leading underscore stays.
        char c = capitalize ? Character.toUpperCase(s.charAt(0)) : Character.toLowerCase(s.charAt(0));
        if (len == 1) {
            if (c == s.charAt(0)) {
                return false;
            }
            action.accept(c);
            return true;
        }

        action.accept(c);
        int i;
        for (i = 1; i < len - 1; i++) {
            // An underscore is dropped and the character after it is uppercased; all other inner
            // characters are lowercased. E.g. "user_name" gives "userName", or "UserName" with
            // capitalize.
            if (s.charAt(i) == '_') {
                i++;
                action.accept(Character.toUpperCase(s.charAt(i)));
            } else {
                action.accept(Character.toLowerCase(s.charAt(i)));
            }
        }
        // This is skipped when an underscore consumed the last character: for "a_b", i ends at 3
        // and the output is "aB". A trailing underscore is emitted unchanged.
        if (i == len - 1) {
            action.accept(Character.toLowerCase(s.charAt(i)));
        }
        return true;
    }

    /**
     * 下划线转驼峰模式
     *
     * @param s          字符串
     * @param capitalize 首字母是否大写
     * @return 转换后的字符串
     */
    public static String underlineToHump(String s, boolean capitalize) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder(28);
        return underlineToHump(sb::append, s, capitalize) ? sb.toString() : s;
    }

    /**
     * 首字母大写
     *
     * @param action 操作逻辑
     * @param s      字符串
     * @return true 存在这个动作
     */
    public static boolean capitalize(CharConsumer action, String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        // Only ASCII 'a' to 'z' are handled, and subtracting 0x20 maps them to 'A' to 'Z'. Any
        // other first character returns false, so the caller keeps s.
        int delta = s.charAt(0) - 'a';
        if (delta < 0 || delta > 25) {
            return false;
        }
        action.accept((char) (s.charAt(0) - 0x20));
        for (int i = 1; i < len; i++) {
            action.accept(s.charAt(i));
        }
        return true;
    }

    /**
     * 首字母大写
     *
     * @param s 字符串
     * @return 转换后的字符串
     */
    public static String capitalize(String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(len);
        return capitalize(sb::append, s) ? sb.toString() : s;
    }

    /**
     * POJO风格-首字母小写
     *
     * @param action 操作逻辑
     * @param s      字符串
     * @return true 存在这个动作
     */
    public static boolean pojo(CharConsumer action, String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        // Only ASCII 'A' to 'Z' are handled, and adding 0x20 maps them to 'a' to 'z'.
        int delta = s.charAt(0) - 'A';
        if (delta < 0 || delta > 25) {
            return false;
        }
        action.accept((char) (s.charAt(0) + 0x20));
        for (int i = 1; i < len; i++) {
            action.accept(s.charAt(i));
        }
        return true;
    }

    /**
     * POJO风格-首字母小写
     *
     * @param s 字符串
     * @return 转换后的字符串
     */
    public static String pojo(String s) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(len);
        return pojo(sb::append, s) ? sb.toString() : s;
    }

    /**
     * 去除指定字符
     * @param action    操作逻辑
     * @param s         字符串
     * @param target    处理条件
     * @return true 存在这个动作
     */
    public static boolean strip(CharConsumer action, String s, char target) {
        int len;
        // Returns false when target is absent, so the string wrapper returns s itself.
        if ((len = NullHelp.length(s)) == 0
                || s.indexOf(target) == -1
        ) {
            return false;
        }
        // A one-character string that contains target is target itself, so nothing is emitted and
        // the result is empty.
        if (len == 1) {
            return true;
        }
        for (int i = 0; i < len; i++) {
            if (s.charAt(i) != target) {
                action.accept(s.charAt(i));
            }
        }
        return true;
    }

    /**
     * 去除指定字符串
     * @param visitor   字符片段访问逻辑
     * @param action    字符消费逻辑
     * @param s         字符串
     * @param target    处理条件
     * @return true 存在这个动作
     */
    public static boolean strip(CharSequenceVisitor visitor, CharConsumer action, String s, String target) {
        int len;
        if ((len = NullHelp.length(target)) == 0) {
            return false;
        }
        // A one-character target is delegated to the per-character strip.
        if (len == 1) {
            return strip(action, s, target.charAt(0));
        }
        int idx;
        if (NullHelp.isEmpty(s)
         || (idx = s.indexOf(target)) == - 1
        ) {
            return false;
        }
        int start = 0;
        // Matches are found left to right without overlap. The visitor receives each kept segment
        // as [start, end), and empty gaps between adjacent matches are skipped. E.g. removing "ab"
        // from "xababy" emits "x" and "y".
        for (; idx != -1; idx = s.indexOf(target, start)) {
            if (idx > start) {
                visitor.accept(s, start, idx);
            }
            start = idx + len;
        }
        if (start < s.length()) {
            visitor.accept(s, start, s.length());
        }
        return true;
    }

    /**
     * 去除指定字符
     *
     * @param s      字符串
     * @param target 处理条件
     * @return 处理后的字符串
     */
    public static String strip(String s, char target) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        return strip(sb::append, s, target) ? sb.toString() : s;
    }

    /**
     * 去除指定字符串
     *
     * @param s      字符串
     * @param target 处理条件
     * @return 处理后的字符串
     */
    public static String strip(String s, String target) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        return strip(sb::append, sb::append, s, target) ? sb.toString() : s;
    }

    /**
     * 替换指定范围的字符串<br>
     * {@code start} 从0开始(包括 0)
     * {@code end} 从0开始(不包括 end)
     *
     * @param action      操作逻辑
     * @param s           字符串
     * @param start       开始范围
     * @param end         结束范围
     * @param replacement 新字符串
     * @return 是否存在这个动作
     */
    public static boolean replace(CharSequenceVisitor visitor, Consumer<String> action, String s, int start, int end, String replacement) {
        int len;
        // The range is half-open [start, end). An empty range, an end past the string, or an empty
        // s yields false.
        if (start < 0
         || start >= end
         || (len = NullHelp.length(s)) == 0
         || end > len
        ) {
            return false;
        }
        if (start > 0) {
            visitor.accept(s, 0, start);
        }
        // replacement is passed on even when null. StringBuilder.append then writes "null", which
        // the allowance of 4 in the wrapper's capacity covers.
        action.accept(replacement);
        if (end < len) {
            visitor.accept(s, end, len);
        }
        return true;
    }

    /**
     * 替换指定范围的字符串<br>
     * {@code start} 从0开始(包括 0)
     * {@code end} 从0开始(不包括 end)
     *
     * @param s           字符串
     * @param start       开始范围
     * @param end         结束范围
     * @param replacement 新字符串
     * @return 原字符串{@code s} 或者 新字符串
     */
    public static String replace(String s, int start, int end, String replacement) {
        int len;
        if (start < 0
                || start >= end
                || (len = NullHelp.length(s)) == 0
                || end > len
        ) {
            return s;
        }
        // Example: "abcdef", 1, 3, "XY" reserves 6 - 3 + 1 + 2 = 6 chars and gives "aXYdef".
        StringBuilder sb = new StringBuilder(len - end + start + (replacement == null ? 4 : replacement.length()));
        return replace(sb::append, sb::append, s, start, end, replacement) ?
                sb.toString() : s;
    }

    /**
     * 转义目标字符串
     * @param visitor  字符片段访问逻辑
     * @param action    字符消费逻辑
     * @param s         字符串
     * @param target    转义目标字符
     * @return true 存在这个动作
     */
    public static boolean escape(CharSequenceVisitor visitor, CharConsumer action, String s, char target) {
        int len, idx;
        if ((len = NullHelp.length(s)) == 0
         || (idx = s.indexOf(target)) == -1
        ) {
            return false;
        }
        if (idx > 0) {
            visitor.accept(s, 0, idx);
        }
        // The first match found by indexOf is escaped here, so the loop only scans what follows.
        // Existing backslashes are not escaped, e.g. target '\'' turns a'b into a\'b.
        action.accept('\\');
        action.accept(s.charAt(idx));
        for(int i = idx + 1; i < len; i++){
            char c = s.charAt(i);
            if(c == target) {
                action.accept('\\');
            }
            action.accept(c);
        }
        return true;
    }

    /**
     * 转义目标字符串
     * @param s         字符串
     * @param target    转义目标字符
     * @return 字符串
     */
    public static String escape(String s, char target) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        return escape(sb::append, sb::append, s, target) ? sb.toString() : s;
    }

    /**
     * 转义目标字符串
     * @param visitor   字符片段访问逻辑
     * @param action    字符消费逻辑
     * @param s         字符串
     * @param charIndex 转义目标字符集合
     * @return true 存在这个动作
     */
    public static boolean escape(CharSequenceVisitor visitor, CharConsumer action, String s, CharIndex charIndex) {
        int len;
        if ((len = NullHelp.length(s)) == 0) {
            return false;
        }
        int i;
        for(i = 0; i < len; i++){
            // idx != -1 marks a character that belongs to the set.
            if(charIndex.idx(s.charAt(i)) != -1) {
                break;
            }
        }
        // If no character belongs to the set, false is returned and the wrapper returns s
        // unchanged.
        if(i == len) {
            return false;
        }
        if (i > 0) {
            visitor.accept(s, 0, i);
        }
        action.accept('\\');
        action.accept(s.charAt(i));
        for(int j = i + 1; j < len; j++){
            char c = s.charAt(j);
            if(charIndex.idx(c) != -1) {
                action.accept('\\');
            }
            action.accept(c);
        }
        return true;
    }

    /**
     * 转义目标字符串
     * @param visitor   字符片段访问逻辑
     * @param action    字符消费逻辑
     * @param s         字符串
     * @param chars 转义目标字符集合
     * @return true 存在这个动作
     */
    public static boolean escape(CharSequenceVisitor visitor, CharConsumer action, String s, char... chars) {
        // The empty check comes first, so no CharIndex is built for an empty s.
        return NullHelp.nonEmpty(s)
                && escape(visitor, action, s, CharIndex.of(chars));
    }

    /**
     * 转义目标字符串
     * @param s         字符串
     * @param charIndex 转义目标字符集合
     * @return 字符串
     */
    public static String escape(String s, CharIndex charIndex) {
        if (NullHelp.isEmpty(s)) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        return escape(sb::append, sb::append, s, charIndex) ? sb.toString() : s;
    }

    /**
     * 转义目标字符串
     * @param s         字符串
     * @param chars 转义目标字符集合
     * @return 字符串
     */
    public static String escape(String s, char... chars) {
        return NullHelp.isEmpty(s) ? s : escape(s, CharIndex.of(chars));
    }




}
