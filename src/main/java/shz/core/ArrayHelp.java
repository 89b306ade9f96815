/*
 * Converts int and long values to and from a binary text form, hashes a byte array down to a long
 * through MdHash.SHA1, searches arrays with a predicate, splits bytes into fixed-size blocks, and
 * reverses array ranges in place. The binary form puts a sign char ahead of the magnitude bits:
 * '1' for negative and '0' otherwise. Zero is written as "0" and the minimum value as "10". The
 * two parsers accept that same shape and reject other short forms. Each reverse overload checks
 * its range and then walks it with the matching swap overload.
 */
package shz.core;

import java.util.function.Predicate;

import shz.core.constant.ArrayConstant;
import shz.core.hash.MdHash;

public final class ArrayHelp {
	/**
	 * Throwing here stops instances from being created, even through reflection.
	 */
	private ArrayHelp() {
		throw new IllegalStateException();
	}

	/**
	 * Shared templates for fixed results, always returned as clones so a caller cannot change the
	 * constants through a returned array.
	 */
	private static final char[] ZERO = {'0'};
	/**
	 * The minimum value has no positive magnitude in its own type, so it gets this fixed form:
	 * sign '1' followed by a single '0'.
	 */
	private static final char[] MIN_VALUE = {'1','0'};

	/**
	 * 返回二进制表示字符数组，首位为符号位
	 * @param i int
	 * @return char[]
	 */
	public static char[] toBinaryChars(int i) {
		// Zero is always the single char '0' with no sign char. Each caller gets its own copy.
		if (i == 0) return ZERO.clone();

		// Negatives are negated so only the magnitude gets written; the minimum value is caught
		// first because negating it overflows back to itself.
		final boolean lt0 = i < 0;
		if (lt0) {
			if (i == Integer.MIN_VALUE) return MIN_VALUE.clone();

			i = -i;
		}
		// len is the count of significant bits, and the array adds slot 0 for the sign. Example: 5
		// gives len 3 and "0101"; -5 gives "1101".
		int len = Math.max(32 - Integer.numberOfLeadingZeros(i), 1);
		final char[] chars = new char[len+1];
		chars[0] = lt0 ? '1' : '0';
		// Bits are written from the lowest, at the right end, toward index 1; the len > 0 guard
		// keeps the loop off the sign slot.
		do {
			chars[len--] = ArrayConstant.CHAR_DIGIT_LOWERCASE[i & 1];
			i >>>= 1;
		} while (i != 0 && len > 0);
		return chars;
	}

	/**
	 * 返回二进制表示字符数组，首位为符号位
	 * @param j long
	 * @return char[]
	 */
	public static char[] toBinaryChars(long j) {
		// Same layout and special cases as the int overload, using 64-bit counts.
		if (j == 0L) return ZERO.clone();

		final boolean lt0 = j < 0L;
		if (lt0) {
			if (j == Long.MIN_VALUE) return MIN_VALUE.clone();

			j = -j;
		}
		int len = Math.max(64 - Long.numberOfLeadingZeros(j), 1);
		final char[] chars = new char[len+1];
		chars[0] = lt0 ? '1' : '0';
		do {
			// The cast keeps the low bit, which is all the mask needs.
			chars[len--] = ArrayConstant.CHAR_DIGIT_LOWERCASE[(int)j & 1];
			j >>>= 1;
		} while (j != 0L && len > 0);
		return chars;
	}

	/**
	 * 二进制表示字符转换为有符号int
	 * 有效arr长度不超过32
	 * @param arr char[]
	 * @return int
	 */
	public static int binaryCharsToInt(char[] arr) {
		int len;
		// Null and empty input both report length zero here.
		if ((len = NullHelp.length(arr)) == 0) throw new IllegalStateException();

		if (len == 1) {
			if (arr[0] != '0') throw new IllegalArgumentException();

			return 0;
		}

		// A two-char input ending in '0' is only valid as the minimum-value form, so its sign must
		// be '1'.
		if (len == 2 && arr[1] == '0') {
			if (arr[0] != '1') throw new IllegalArgumentException();

			return Integer.MIN_VALUE;
		}

		// At most 31 magnitude bits plus the sign fit, so longer input is rejected before any
		// shift.
		if (len > 32) throw new IllegalStateException();

		int num = 0;
		for (int i=1;i<len;i++) {
			// Position i carries weight 2^(len-1-i), and any char other than '1' adds nothing.
			// Example: "1101" sums 4 + 1 = 5, and the leading '1' makes it -5.
			if (arr[i] == '1') num += 1 << len-1-i;
		}
		// Only a '1' in the sign slot makes the result negative; any other char there gives a
		// positive result.
		return arr[0] == '1' ? -num : num;
	}

	/**
	 * 二进制表示字符转换为有符号long
	 * 有效arr长度不超过64
	 * @param arr char[]
	 * @return long
	 */
	public static long binaryCharsToLong(char[] arr) {
		int len;
		if ((len = NullHelp.length(arr)) == 0) throw new IllegalStateException();

		if (len == 1) {
			if (arr[0] != '0') throw new IllegalArgumentException();

			return 0L;
		}

		if (len == 2 && arr[1] == '0') {
			if (arr[0] != '1') throw new IllegalArgumentException();

			return Long.MIN_VALUE;
		}

		// Up to 63 magnitude bits plus the sign.
		if (len > 64) throw new IllegalStateException();

		long num = 0L;
		for (int i=1;i<len;i++) {
			if (arr[i] == '1') num += 1L << len-1-i;
		}
		return arr[0] == '1' ? -num : num;
	}

	/**
	 * byte转long <br>
	 * toLong(SHA1(src))
	 * @param arr byte[]
	 * @return long
	 */
	public static long toLong(byte[] arr) {
		// Null or empty input maps to 0 without hashing.
		if (NullHelp.isEmpty(arr)) return 0L;

		arr = MdHash.SHA1.hash(arr);
		long l = 0L;
		// Reads the last eight digest bytes from the end backward, so the digest's final byte
		// becomes the most significant byte of the result.
		for (int i = arr.length - 1;i >= arr.length - 8;i--) {
			l <<= 8;
			l |= arr[i] & 0xff;
		}
		return l;
	}

	/**
	 * byte转unsign long
	 * @param arr byte[]
	 * @return long
	 */
	public static long toUnsignedLong(byte[] arr) {
		if (NullHelp.isEmpty(arr)) return 0L;

		arr = MdHash.SHA1.hash(arr);
		long l = 0L;
		// Only seven whole bytes are folded here. The low seven bits of the eighth byte from the
		// end are appended after the loop, for 63 bits in all, so the sign bit stays 0 and the
		// result is never negative.
		for (int i = arr.length - 1;i > arr.length - 8;i--) {
			l <<= 8;
			l |= arr[i] & 0xff;
		}
		l <<= 7;
		l |= arr[arr.length - 8] & 0b01111111;
		return l;
	}

	/**
	 * Returns the first index whose element passes filter, or -1 when none does; arr and filter
	 * must not be null.
	 */
	public static <T> int idx(T[] arr, Predicate<T> filter) {
		for (int i=0;i<arr.length;i++) {
			if (filter.test(arr[i])) return i;
		}
		return -1;
	}

	public static <T> boolean contains(T[] arr, Predicate<T> filter) {
		return idx(arr, filter) != -1;
	}

	@SafeVarargs
	public static <T> T[] of(T...ts) {
		return ts;
	}

	/**
	 * 分割, 下标从0开始计数
	 * @param source 被分割的数组
	 * @param blockSize 块大小
	 * @return byte[m][]，m = ceil(sourceLen / blockSize)
	 */
	public static byte[][] split(byte[] source, int blockSize) {
		// blockSize must be positive for the divisions below.
		if (NullHelp.isEmpty(source)) return new byte[0][];

		// When all bytes fit in one block, the source array itself is the only element, not a
		// copy.
		if (source.length <= blockSize) return new byte[][] {source};

		// len is the ceiling and minLen the floor of length / blockSize. Example: 10 bytes in
		// blocks of 4 give len 3 and minLen 2, so two 4-byte blocks and a 2-byte tail.
		final int   len = (source.length - 1) / blockSize + 1,
		            minLen = source.length / blockSize;
		final byte[][] bs = new byte[len][];
		byte[] temp;
		for (int i = 0;i < minLen;i++) {
			temp = new byte[blockSize];
			System.arraycopy(source, blockSize * i, temp, 0, blockSize);
			bs[i] = temp;
		}
		// Only a remainder creates the shorter final block.
		if (minLen < len) {
			temp = new byte[source.length - blockSize * minLen];
			System.arraycopy(source, blockSize * minLen, temp, 0, temp.length);
			bs[minLen] = temp;
		}
		return bs;
	}

	public static void reverse(boolean[] arr, int from, int len) {
		// A negative start, a range of fewer than two elements, or a null or empty array returns
		// without doing anything.
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		// The condition that the range runs past the array end is passed to NullHelp.requireNon
		// before any swap.
		NullHelp.requireNon(from + len > arr.length);

		// Swaps the two ends inward until they meet. Example: from 1 and len 4 swap indexes 1 and
		// 4, then 2 and 3.
		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	/**
	 * Indexes are not validated, so out-of-range values throw ArrayIndexOutOfBoundsException.
	 */
	public static void swap(boolean[] arr, int i, int j) {
		boolean t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	/**
	 * Same contract as the boolean overload; the primitive overloads below differ only in element
	 * type.
	 */
	public static void reverse(byte[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(byte[] arr, int i, int j) {
		byte t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(char[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(char[] arr, int i, int j) {
		char t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(short[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(short[] arr, int i, int j) {
		short t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(int[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(int[] arr, int i, int j) {
		int t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(long[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(long[] arr, int i, int j) {
		long t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(float[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(float[] arr, int i, int j) {
		float t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	public static void reverse(double[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static void swap(double[] arr, int i, int j) {
		double t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

	/**
	 * The generic form swaps references only and leaves the elements themselves untouched.
	 */
	public static <T> void reverse(T[] arr, int from, int len) {
		if (from < 0 || len <= 1 || NullHelp.isEmpty(arr)) return;

		NullHelp.requireNon(from + len > arr.length);

		int i=from, j=from + len - 1;
		while (i < j) swap(arr, i++, j--);
	}

	public static <T> void swap(T[] arr, int i, int j) {
		T t = arr[i];
		arr[i] = arr[j];
		arr[j] = t;
	}

}
