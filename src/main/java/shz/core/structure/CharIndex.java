/*
 * Maps each character of a fixed array to its position in that array through a lookup table
 * spanning only the smallest to the largest character. init builds the table from chars, and idx,
 * contains and the array checks read it; readObject rebuilds it because only chars is serialized.
 * of hands back a shared preset instance when the input equals one of the ArrayConstant arrays and
 * builds a new index otherwise, while two static helpers search any array linearly.
 */
package shz.core.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import shz.core.constant.ArrayConstant;

/**
 * 内码字符索引器 <br>
 * 已实现可序列化
 *
 */

public final class CharIndex implements Serializable {

    private static final long serialVersionUID = -7410641479999715138L;
    // 待索引的数组
    public final char[] chars;
    // 索引范围长度
    private transient int len;
    // 字符索引
    private transient int[] indexes;
    // 索引偏移量
    private transient int offset;

    /**
     * Keeps the given array itself, not a copy, then builds the table.
     */
    private CharIndex(char[] chars) {
        this.chars = chars;
        init();
    }

    private void init() {
        // Positions count from ' ', and only 0..223 are accepted, so characters from ' ' up to
        // code 255 can be indexed and anything else throws UnsupportedOperationException; min and
        // max start outside that range so the first character sets both.
        int min = 224, max = -1;
        for (char c : chars) {
            int idx = c - ' ';
            if (idx < 0 || idx > 223) throw new UnsupportedOperationException();
            if (min > idx) min = idx;
            if (max < idx) max = idx;
        }
        // For {'a','c'}, positions 65 and 67 give len 3, offset 65 and indexes [0, -1, 1].
        len = max - min + 1;
        indexes = new int[len];
        // 范围内不存在的字符标记为-1
        Arrays.fill(indexes, -1);
        offset = min;

        // If a character repeats, its later position overwrites the earlier one.
        for (int i = 0; i < chars.length; i++) {
            // chars[i] - ' ' - min即偏移量
            indexes[chars[i] - ' ' - min] = i;
        }
    }

    // 预制标准容器
    /**
     * ArrayConstant.CHAR_ARRAY_2
     *
     * @see ArrayConstant#CHAR_ARRAY_2
     */
    public static final CharIndex C2 = new CharIndex(ArrayConstant.CHAR_ARRAY_2);
    /**
     * ArrayConstant.CHAR_ARRAY_8
     *
     * @see ArrayConstant#CHAR_ARRAY_8
     */
    public static final CharIndex C8 = new CharIndex(ArrayConstant.CHAR_ARRAY_8);
    /**
     * ArrayConstant.CHAR_ARRAY_10
     *
     * @see ArrayConstant#CHAR_ARRAY_10
     */
    public static final CharIndex C10 = new CharIndex(ArrayConstant.CHAR_ARRAY_10);
    /**
     * ArrayConstant.CHAR_ARRAY_16
     *
     * @see ArrayConstant#CHAR_ARRAY_16
     */
    public static final CharIndex C16 = new CharIndex(ArrayConstant.CHAR_ARRAY_16);
    /**
     * ArrayConstant.CHAR_ARRAY_94
     *
     * @see ArrayConstant#CHAR_ARRAY_94
     */
    public static final CharIndex C94 = new CharIndex(ArrayConstant.CHAR_ARRAY_94);

    /**
     * ArrayConstant.CHAR_UPPERCASE
     *
     * @see ArrayConstant#CHAR_UPPERCASE
     */
    public static final CharIndex UPPERCASE = new CharIndex(ArrayConstant.CHAR_UPPERCASE);
    /**
     * ArrayConstant.CHAR_LOWERCASE
     *
     * @see ArrayConstant#CHAR_LOWERCASE
     */
    public static final CharIndex LOWERCASE = new CharIndex(ArrayConstant.CHAR_LOWERCASE);
    /**
     * ArrayConstant.CHAR_SYMBOL
     *
     * @see ArrayConstant#CHAR_SYMBOL
     */
    public static final CharIndex SYMBOL = new CharIndex(ArrayConstant.CHAR_SYMBOL);

    /**
     * ArrayConstant.CHAR_DIGIT_UPPERCASE
     *
     * @see ArrayConstant#CHAR_DIGIT_UPPERCASE
     */
    public static final CharIndex DIGIT_UPPERCASE = new CharIndex(ArrayConstant.CHAR_DIGIT_UPPERCASE);
    /**
     * ArrayConstant.CHAR_DIGIT_LOWERCASE
     *
     * @see ArrayConstant#CHAR_DIGIT_LOWERCASE
     */
    public static final CharIndex DIGIT_LOWERCASE = new CharIndex(ArrayConstant.CHAR_DIGIT_LOWERCASE);
    /**
     * ArrayConstant.CHAR_DIGIT_ALPHABET
     *
     * @see ArrayConstant#CHAR_DIGIT_ALPHABET
     */
    public static final CharIndex DIGIT_ALPHABET = new CharIndex(ArrayConstant.CHAR_DIGIT_ALPHABET);

    /**
     * ArrayConstant.CHAR_IP_V4
     *
     * @see ArrayConstant#CHAR_IP_V4
     */
    public static final CharIndex IP_V4 = new CharIndex(ArrayConstant.CHAR_IP_V4);
    /**
     * ArrayConstant.CHAR_IP_V6
     *
     * @see ArrayConstant#CHAR_IP_V6
     */
    public static final CharIndex IP_V6 = new CharIndex(ArrayConstant.CHAR_IP_V6);

    /**
     * ArrayConstant.CHAR_URL
     *
     * @see ArrayConstant#CHAR_URL
     */
    public static final CharIndex URL = new CharIndex(ArrayConstant.CHAR_URL);


    /**
     * 以字符数组整体为索引的创建索引器
     *
     * @param chars 索引对象
     * @return {@link CharIndex}
     */
    public static CharIndex of(char[] chars) {
        // Rejecting an empty array here also keeps init from computing a negative length.
        if (chars == null || chars.length == 0) throw new NullPointerException();
        // Presets are matched by content, so equal input returns the same shared instance rather
        // than a new one.
        if (Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_2)) return C2;
        if (Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_8)) return C8;
        if (Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_10)) return C10;
        if (Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_16)) return C16;
        if (Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_94)) return C94;

        if (Arrays.equals(chars, ArrayConstant.CHAR_UPPERCASE)) return UPPERCASE;
        if (Arrays.equals(chars, ArrayConstant.CHAR_LOWERCASE)) return LOWERCASE;
        if (Arrays.equals(chars, ArrayConstant.CHAR_SYMBOL)) return SYMBOL;

        if (Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_UPPERCASE)) return DIGIT_UPPERCASE;
        if (Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_LOWERCASE)) return DIGIT_LOWERCASE;
        if (Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_ALPHABET)) return DIGIT_ALPHABET;

        if (Arrays.equals(chars, ArrayConstant.CHAR_IP_V4)) return IP_V4;
        if (Arrays.equals(chars, ArrayConstant.CHAR_IP_V6)) return IP_V6;

        if (Arrays.equals(chars, ArrayConstant.CHAR_URL)) return URL;
        return new CharIndex(chars);
    }


    /**
     * 获取字符的下标</br>
     *
     * @param c 字符
     * @return 在索引表中的下标，若不存在返回-1
     */
    public int idx(char c) {
        // With the {'a','c'} table, 'c' maps to 99 - 32 - 65 = 2 and returns 1, while 'b' hits a
        // -1 slot and 'z' falls past len, both giving -1.
        int idx = c - ' ' - offset;
        return (idx >= 0 && idx < len) ? indexes[idx] : -1;
    }

    /**
     * 字符是否能被索引
     *
     * @param c 字符
     * @return 是否能被索引
     */
    public boolean contains(char c) {
        int idx = c - ' ' - offset;
        // Same bounds check as idx, with -1 slots counted as absent.
        return idx >= 0 && idx < len && indexes[idx] != -1;
    }


    /**
     * 字符数组是否都能被索引
     *
     * @param arr 字符
     * @return 是否都能被索引
     */
    public boolean containsAll(char[] arr) {
        // An empty arr gives true here and false in containsAny, so nonContainsAny is true for it.
        for (char c : arr) if (!contains(c)) return false;
        return true;
    }

    /**
     * 字符数组是否至少含有一个不能被索引的字符
     *
     * @param arr 字符
     * @return 是否至少含有一个不能被索引的字符
     */
    public boolean nonContainsAll(char[] arr) {
        return !containsAll(arr);
    }

    /**
     * 字符数组是否存在至少一个能被索引的字符
     *
     * @param arr 字符
     * @return 是否存在至少一个能被索引的字符
     */
    public boolean containsAny(char[] arr) {
        for (char c : arr) if (contains(c)) return true;
        return false;
    }

    /**
     * 字符数组是否只含有不能被索引的字符
     *
     * @param arr 字符
     * @return 是否只含有不能被索引的字符
     */
    public boolean nonContainsAny(char[] arr) {
        return !containsAny(arr);
    }


    // 静态方法
    /**
     * 字符数组索引
     *
     * @param c 字符
     * @param arr 索引列表
     * @return 下标，若不存在返回-1
     */
    public static int idx(char c, char[] arr) {
        // Linear scan returning the first match, unlike the instance idx, where a repeated
        // character reports its last position.
        for (int i = 0, l = arr.length; i < l; i++)
            if (arr[i] == c) return i;
        return -1;
    }

    /**
     * 字符是否存在于字符数组中
     *
     * @param c 字符
     * @param arr 索引列表
     * @return 是否存在
     */
    public static boolean contains(char c, char[] arr) {
        return idx(c, arr) != -1;
    }

    /**
     * Writes only chars, the one non-transient field.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    // 反序列化后重建索引
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        // init must run after the fields are read, since len, indexes and offset are transient and
        // arrive unset.
        ois.defaultReadObject();
        init();
    }
}
