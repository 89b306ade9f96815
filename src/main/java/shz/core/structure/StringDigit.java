/*
 * Treats strings as numbers written in a custom positional alphabet, where a character's position
 * in `chars` is its digit value and the array length is the base. Each instance pairs the alphabet
 * with a `charIndex` lookup that every method uses to turn a character back into its digit value.
 * On top of that lookup it offers increment, decrement, comparison, addition and subtraction on
 * such strings, plus conversion to and from `long`. The `of` factory hands back one of the shared
 * predefined instances when the array matches a predefined alphabet. Because the lookup is
 * transient, it is rebuilt after deserialization.
 */
package shz.core.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import shz.core.constant.ArrayConstant;
import shz.core.reference.ZReference;
import shz.core.stack.a.CArrayStack;

/**
 * 字符串式数字
 * <p> 字符串式数字中的字符可以是任意多个，任意不同的字符
 * <p> 字符串式数字支持比较、加法、减法、自增、自减、转换为10进制的long型数字
 */
public final class StringDigit implements Serializable {

	private static final long serialVersionUID = -2748414764831748398L;

	/**
	 * 字符数组
	 */
	public final char[] chars;
	/**
	 * Digit lookup built from `chars` and used by every arithmetic method; it is transient, so
	 * `readObject` must rebuild it.
	 */
	private transient CharIndex charIndex;

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array change
	 * this instance's digits.
	 */
	private StringDigit(char[] chars) {this.chars = chars;init();}
	private void init() {charIndex = CharIndex.of(chars);}

	public static final StringDigit C2 = new StringDigit(ArrayConstant.CHAR_ARRAY_2);
	public static final StringDigit C8 = new StringDigit(ArrayConstant.CHAR_ARRAY_8);
	public static final StringDigit C10 = new StringDigit(ArrayConstant.CHAR_ARRAY_10);
	public static final StringDigit C16 = new StringDigit(ArrayConstant.CHAR_ARRAY_16);
	public static final StringDigit C94 = new StringDigit(ArrayConstant.CHAR_ARRAY_94);
	public static final StringDigit UPPERCASE = new StringDigit(ArrayConstant.CHAR_UPPERCASE);
	public static final StringDigit LOWERCASE = new StringDigit(ArrayConstant.CHAR_LOWERCASE);
	public static final StringDigit SYMBOL = new StringDigit(ArrayConstant.CHAR_SYMBOL);
	public static final StringDigit DIGIT_UPPERCASE = new StringDigit(ArrayConstant.CHAR_DIGIT_UPPERCASE);
	public static final StringDigit DIGIT_LOWERCASE = new StringDigit(ArrayConstant.CHAR_DIGIT_LOWERCASE);
	public static final StringDigit DIGIT_ALPHABET = new StringDigit(ArrayConstant.CHAR_DIGIT_ALPHABET);
	public static final StringDigit IP_V4 = new StringDigit(ArrayConstant.CHAR_IP_V4);
	public static final StringDigit IP_V6 = new StringDigit(ArrayConstant.CHAR_IP_V6);
	public static final StringDigit URL = new StringDigit(ArrayConstant.CHAR_URL);

	/**
	 * 根据字符数组构建字符串式数字
	 * <p> 字符数组必须不能重复
	 * @param chars 字符数组
	 * @return 字符串式数字
	 */
	public static StringDigit of(char[] chars) {
		// A null array and an empty array both fail with `NullPointerException`.
		if(chars == null || chars.length == 0) {
			throw new NullPointerException();
		}

		// Arrays equal in content to a predefined alphabet return the shared constant, so no
		// second instance is built for them.
		if(Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_2)) {
			return C2;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_8)) {
			return C8;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_10)) {
			return C10;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_16)) {
			return C16;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_ARRAY_94)) {
			return C94;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_UPPERCASE)) {
			return UPPERCASE;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_LOWERCASE)) {
			return LOWERCASE;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_SYMBOL)) {
			return SYMBOL;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_UPPERCASE)) {
			return DIGIT_UPPERCASE;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_LOWERCASE)) {
			return DIGIT_LOWERCASE;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_DIGIT_ALPHABET)) {
			return DIGIT_ALPHABET;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_IP_V4)) {
			return IP_V4;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_IP_V6)) {
			return IP_V6;
		} else if(Arrays.equals(chars, ArrayConstant.CHAR_URL)) {
			return URL;
		}

		return new StringDigit(chars);
	}

	/**
	 * 自增1
	 *
	 * @param s 数字
	 * @return 自增1后的值
	 */
	public String increment(String s) {
		int len;
		if (s == null || (len = s.length()) == 0) {
			return s;
		}

		// Works from the rightmost digit, carrying left; with alphabet {a,b,c}, "bc" becomes "ca"
		// and "cc" becomes "aa" and then "baa".
		int idx = len - 1;
		char[] array = s.toCharArray();
		while (true) {
			// A digit below the top value is raised by one and the result is returned at once; a
			// top digit wraps to `chars[0]` and the carry moves one place left.
			int index = charIndex.idx(array[idx]);
			if (index != chars.length - 1) {
				//非最大字符
				array[idx] = chars[index + 1];
				return new String(array);
			} else {
				if (idx == 0) {
					//第一位
					array[0] = chars[0];
					// The carry passed the first digit, so `chars[1]` (digit one) is prefixed,
					// which lengthens the result by one.
					return chars[1] + new String(array);
				} else {
					//置0
					array[idx] = chars[0];
					idx--;
				}
			}
		}
	}

	/**
	 * 自减1
	 *
	 * @param s 数字
	 * @return 自减1后的值
	 */
	public String decrement(String s) {
		int len;
		if (s == null || (len = s.length()) == 0) {
			return s;
		}

		int idx = len - 1;
		char[] array = s.toCharArray();
		while (true) {
			// Mirrors `increment` with a borrow: with {a,b,c}, "ba" becomes "ac"; a zero digit
			// becomes the top character and the borrow moves left.
			int index = charIndex.idx(array[idx]);
			if (index != 0) {
				//非0
				array[idx] = chars[index - 1];
				return new String(array);
			} else {
				if (idx == 0) {
					//第一位
					return new String(array, 1, len - 1);
				} else {
					//置为最大字符
					array[idx] = chars[chars.length - 1];
					idx--;
				}
			}
		}
	}

	/**
	 * 比较
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return 比较结果
	 */
	public int compare(String s1, String s2) {
		// An empty or null value ranks below any non-empty value, and two empty values compare
		// equal.
		if (s1 == null || s1.length() == 0) {
			if (s2 == null || s2.length() == 0) {
				return 0;
			} else {
				return -1;
			}
		}
		if (s2 == null || s2.length() == 0) {
			return 1;
		}

		int len = s1.length();
		// Length decides first, so a longer string always ranks higher whatever its characters
		// are; "ab" beats "c".
		if (len - s2.length() != 0) {
			return len - s2.length();
		}
		for (int i = 0; i < len; i++) {
			// With equal lengths, the first differing digit decides, and the gap between the digit
			// values is returned; with {a,b,c}, "ca" against "cb" gives -1.
			int delta = charIndex.idx(s1.charAt(i)) - charIndex.idx(s2.charAt(i));
			if (delta != 0) {
				return delta;
			}
		}
		return 0;
	}

	/**
	 * 计算是否大于
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return 是否大于
	 */
	public boolean gt(String s1, String s2) {
		return compare(s1, s2) > 0;
	}

	/**
	 * 计算是否大于等于
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return 是否大于等于
	 */
	public boolean ge(String s1, String s2) {
		return compare(s1, s2) >= 0;
	}

	/**
	 * 计算是否小于
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return 是否小于
	 */
	public boolean lt(String s1, String s2) {
		return !ge(s1, s2);
	}

	/**
	 * 计算是否小于等于
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return 是否小于等于
	 */
	public boolean le(String s1, String s2) {
		return !gt(s1, s2);
	}

	/**
	 * 相加
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return s1 plus s2
	 */
	public String plus(String s1, String s2) {
		if (s1 == null || s1.length() == 0) {
			return s2;
		}
		if (s2 == null || s2.length() == 0) {
			return s1;
		}

		// Swaps so that `lmax` is the longer operand; the sum is built in place in its array, and
		// the shorter one is added digit by digit from the right.
		if (s1.length() < s2.length()) {
			String temp = s1;
			s1 = s2;
			s2 = temp;
		}
		char[] lmax = s1.toCharArray();
		char[] lmin = s2.toCharArray();
		int i = lmax.length - 1;
		int j = lmin.length - 1;
		ZReference carry = new ZReference();
		while (j >= 0) {
			plus0(lmax, i, lmin[j], carry);
			i--;
			j--;
		}
		// The carry flag is set only when a carry runs past index 0, in which case digit one is
		// prefixed; with {a,b,c}, "c"+"b" gives "ba".
		return carry.get() ? (chars[1] + new String(lmax)) : new String(lmax);
	}

	/**
	 * Adds one digit at position `i`; on overflow it stores the wrapped digit and recursively adds
	 * `chars[1]` one place left, and `i == -1` records a carry out of the whole number.
	 */
	private void plus0(char[] lmax, int i, char c, ZReference carry) {
		if (i == -1) {
			//最前面的进位
			carry.set(true);
			return;
		} else {
			int idx = charIndex.idx(lmax[i]) + charIndex.idx(c);
			if (idx <= chars.length - 1) {
				lmax[i] = chars[idx];
			} else {
				lmax[i] = chars[idx - chars.length];
				i--;
				plus0(lmax, i, chars[1], carry);
			}
		}
	}

	/**
	 * 相减
	 *
	 * @param s1 数字1
	 * @param s2 数字2
	 * @return s1 minus s2
	 */
	public String minus(String s1, String s2) {
		if (s1 == null || s1.length() == 0) {
			return s2;
		}
		if (s2 == null || s2.length() == 0) {
			return s1;
		}

		// Orders the operands so the larger one, by length and then by `compare`, is minuend; the
		// result is therefore the distance between the two values, never negative.
		if (s1.length() < s2.length()) {
			String temp = s1;
			s1 = s2;
			s2 = temp;
		} else if (s1.length() == s2.length()) {
			if (compare(s1, s2) < 0) {
				String temp = s1;
				s1 = s2;
				s2 = temp;
			}
		}
		char[] lmax = s1.toCharArray();
		char[] lmin = s2.toCharArray();
		int i = lmax.length - 1;
		int j = lmin.length - 1;
		while (j >= 0) {
			minus0(lmax, i, lmin[j]);
			i--;
			j--;
		}

		// Counts leading zero digits left by the subtraction; they are stripped, and an all-zero
		// result collapses to the single character `chars[0]`.
		int L = 0;
		for (i = 0; i < lmax.length; i++) {
			if (charIndex.idx(lmax[i]) == 0) {
				L++;
			} else {
				break;
			}
		}
		if (L == 0) {
			return new String(lmax);
		} else if (L == lmax.length) {
			return chars[0] + "";
		} else {
			return new String(lmax, L, lmax.length - L);
		}
	}

	/**
	 * Subtracts one digit at position `i`, borrowing by recursively subtracting `chars[1]` one
	 * place left; it relies on `lmax` holding the larger value so no borrow runs past index 0.
	 * With {a,b,c}, "ba" minus "c" gives "ab", trimmed to "b".
	 */
	private void minus0(char[] lmax, int i, char c) {
		int idx = charIndex.idx(lmax[i]) - charIndex.idx(c);
		if (idx >= 0) {
			lmax[i] = chars[idx];
		} else {
			lmax[i] = chars[idx + chars.length];
			i--;
			minus0(lmax, i, chars[1]);
		}
	}

	/**
	 * 10进制
	 *
	 * @param s 数字
	 * @return 10进制，若空返回-1
	 */
	public long toLong(String s) {
		int len;
		if (s == null || (len = s.length()) == 0) {
			return -1;
		}

		int bit = chars.length;
		long sum = 0;
		int idx = len - 1;
		while (idx >= 0) {
			// Each digit contributes its value times the base raised to its distance from the
			// right; with {a,b,c}, "ba" gives 1*3+0 = 3.
			sum += charIndex.idx(s.charAt(idx)) * Math.pow(bit, len - 1 - idx);
			idx--;
		}
		return sum;
	}

	/**
	 * 十进制数字转换为当前数字值
	 *
	 * @param value 十进制数字
	 * @return 当前数字值
	 */
	public String fromLong(long value) {
		int bit = chars.length;
		// Values below the base map to a single digit, and zero or negative values map to
		// `chars[0]`.
		if (value < bit) return ("" + (value <= 0 ? chars[0] : chars[(int) value]));
		if (value == bit) return ("" + chars[1] + chars[0]);

		CArrayStack stack = CArrayStack.of();
		long m;
		// Pushes remainders least significant first; the loop stops once the quotient would be
		// zero, leaving the leading digit in `value`. With {a,b,c} and 5, it pushes c, then
		// `value` becomes 1, which gives "b" followed by the popped "c": "bc".
		while ((m = value / bit) > 0) {
			stack.push(chars[(int) (value % bit)]);
			value = m;
		}
		StringBuilder sb = new StringBuilder(stack.size() + 1);
		sb.append(chars[(int) (value % bit)]);
		while (!stack.isEmpty()) {
			sb.append(stack.pop());
		}
		return sb.toString();
	}

	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		// Rebuilds the transient digit lookup, which default deserialization leaves null.
		init();
	}
}
