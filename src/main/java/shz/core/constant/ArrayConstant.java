/*
 * Holds shared constant arrays: zero-length arrays of common element types, and character tables
 * whose order gives the digit value in a radix or the members of a character set. The two tables
 * built at class load come from range, the others from string literals.
 */
package shz.core.constant;

import java.lang.reflect.Type;

/**
 * 数组常量
 */
public final class ArrayConstant {
    private ArrayConstant() {
        throw new IllegalStateException();
    }

    // 共享的空数组(同一实例,可用==比较)
    public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
    /**
     * Each constant is one shared instance, so callers can return it for empty results without
     * allocating a new array.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    public static final char[] EMPTY_CHAR_ARRAY = new char[0];
    public static final short[] EMPTY_SHORT_ARRAY = new short[0];
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final long[] EMPTY_LONG_ARRAY = new long[0];
    public static final float[] EMPTY_FLOAT_ARRAY = new float[0];
    public static final double[] EMPTY_DOUBLE_ARRAY = new double[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Class<?>[] EMPTY_CLASS_ARRAY = new Class<?>[0];
    public static final Type[] EMPTY_TYPE_ARRAY = new Type[0];

    // 字符表(字符互不相同且位于' '至' '+223之间,顺序即进制数位)
    /**
     * 二进制
     */
    public static final char[] CHAR_ARRAY_2 = "01".toCharArray();
    /**
     * 八进制
     */
    public static final char[] CHAR_ARRAY_8 = "01234567".toCharArray();
    /**
     * 十进制
     */
    public static final char[] CHAR_ARRAY_10 = "0123456789".toCharArray();
    /**
     * 十六进制(小写)
     */
    public static final char[] CHAR_ARRAY_16 = "0123456789abcdef".toCharArray();
    /**
     * 可见ASCII字符('!'至'~')
     */
    public static final char[] CHAR_ARRAY_94 = range('!', '~');
    /**
     * 大写字母
     */
    public static final char[] CHAR_UPPERCASE = range('A', 'Z');
    /**
     * 小写字母
     */
    public static final char[] CHAR_LOWERCASE = range('a', 'z');
    /**
     * ASCII标点符号
     */
    public static final char[] CHAR_SYMBOL = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();
    /**
     * 数字及大写字母
     */
    public static final char[] CHAR_DIGIT_UPPERCASE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    /**
     * 数字及小写字母
     */
    public static final char[] CHAR_DIGIT_LOWERCASE = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
    /**
     * 数字及大小写字母
     */
    public static final char[] CHAR_DIGIT_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    /**
     * IPv4字符
     */
    public static final char[] CHAR_IP_V4 = "0123456789.".toCharArray();
    /**
     * IPv6字符
     */
    public static final char[] CHAR_IP_V6 = "0123456789ABCDEFabcdef:.".toCharArray();
    /**
     * URL字符(非保留字符、保留字符及'%')
     */
    public static final char[] CHAR_URL = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-._~:/?#[]@!$&'()*+,;=%".toCharArray();

    /**
     * Builds the inclusive run of characters from from to to, so range('a', 'z') has 26 - 1 + 1 =
     * 26 entries. If from is greater than to, the size is negative and array creation throws
     * NegativeArraySizeException.
     */
    private static char[] range(char from, char to) {
        char[] chars = new char[to - from + 1];
        for (int i = 0; i < chars.length; ++i) chars[i] = (char) (from + i);
        return chars;
    }
}
