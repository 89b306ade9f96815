/*
 * Generates random characters, digit strings and integer splits. Each kind has one core method
 * that feeds a consumer, and the char[] and String variants collect its output. Overloads without
 * a Random use one shared SecureRandom, and those without an alphabet use
 * ArrayConstant.CHAR_DIGIT_ALPHABET.
 */
package shz.core;

import java.security.SecureRandom;
import java.util.Random;
import java.util.function.IntConsumer;

import shz.core.constant.ArrayConstant;
import shz.core.function.CharConsumer;
import shz.core.reference.IReference;

public final class RandomHelp {
	private RandomHelp() {throw new IllegalStateException();}

	private final static SecureRandom rng = new SecureRandom();

	/**
	 * Draws each char independently by index, so repeats occur. An empty array makes nextInt throw
	 * IllegalArgumentException when len is positive.
	 */
	public static void randomChar(CharConsumer action, int len, char[] array, Random rng) {
		for (int i = 0; i < len; i++) action.accept(array[rng.nextInt(array.length)]);
	}

	public static void randomChar(CharConsumer action, int len, char[] array) {randomChar(action, len, array, rng);}

	public static void randomChar(CharConsumer action, int len, Random rng) {randomChar(action, len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	public static void randomChar(CharConsumer action, int len) {randomChar(action, len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	public static char[] randomChars(int len, char[] array, Random rng) {
		if (len <= 0) return ArrayConstant.EMPTY_CHAR_ARRAY;
		final char[] chars = new char[len];
		final IReference idx = new IReference();
		// idx gives the write position for each accepted char.
		randomChar(c -> chars[idx.getAndIncrement()] = c, len, array, rng);
		return chars;
	}

	public static char[] randomChars(int len, char[] array) {return randomChars(len, array, rng);}

	public static char[] randomChars(int len, Random rng) {return randomChars(len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	public static char[] randomChars(int len) {return randomChars(len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	public static String randomString(int len, char[] array, Random rng) {
		if (len <= 0) return "";
		final StringBuilder sb = new StringBuilder(len);
		randomChar(sb::append, len, array, rng);
		return sb.toString();
	}

	public static String randomString(int len, char[] array) {return randomString(len, array, rng);}

	public static String randomString(int len, Random rng) {return randomString(len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	public static String randomString(int len) {return randomString(len, ArrayConstant.CHAR_DIGIT_ALPHABET, rng);}

	/**
	 * Emits len integer chars, then a '.' and scale fraction chars when scale is positive. When
	 * len <= 0 and scale is positive, it emits "0" as the integer part. The first integer char
	 * comes from indices 1 to 9 of CHAR_ARRAY_10, never index 0. Example: len 3, scale 2 emits six
	 * chars shaped "ddd.dd".
	 */
	public static void randomDigit(CharConsumer action, int len, int scale, Random rng) {
		if (scale <= 0) {
			if (len <= 0) return;
			action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(9) + 1]);
			for (int i = 1; i < len; i++) action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(10)]);
		} else {
			if (len <= 0) {
				action.accept('0');
				action.accept('.');
				for (int i = 0; i < scale; i++) action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(10)]);
			} else {
				action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(9) + 1]);
				for (int i = 1; i < len; i++) action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(10)]);
				action.accept('.');
				for (int i = 0; i < scale; i++) action.accept(ArrayConstant.CHAR_ARRAY_10[rng.nextInt(10)]);
			}
		}
	}

	public static void randomDigit(CharConsumer action, int len, int scale) {randomDigit(action, len, scale, rng);}

	/**
	 * The array fits the output exactly: len 0, scale 2 needs four slots, for "0." and then two
	 * fraction chars.
	 */
	public static char[] randomDigits(int len, int scale, Random rng) {
		if (len <= 0 && scale <= 0) return ArrayConstant.EMPTY_CHAR_ARRAY;
		// integer part (at least "0"), the dot and the fraction digits
		final char[] chars = new char[scale <= 0 ? len : Math.max(len, 1) + 1 + scale];
		final IReference idx = new IReference();
		randomDigit(c -> chars[idx.getAndIncrement()] = c, len, scale, rng);
		return chars;
	}

	public static char[] randomDigits(int len, int scale) {return randomDigits(len, scale, rng);}

	public static String randomDigit(int len, int scale, Random rng) {
		if (len <= 0 && scale <= 0) return "";
		final StringBuilder sb = new StringBuilder(Math.max(len, 0) + Math.max(scale, 0) + 1);
		randomDigit(sb::append, len, scale, rng);
		return sb.toString();
	}

	public static String randomDigit(int len, int scale) {return randomDigit(len, scale, rng);}

	/**
	 * Splits v into n non-negative parts that sum to v. Each of the first n - 1 parts is drawn
	 * from 1 to 2*(vr/nr) - 1, which averages the remaining share; it is 1 when that bound is not
	 * positive and 0 once vr reaches 0. The last part takes the remainder. Example: v 10, n 3:
	 * bound 5 gives say 4, then vr 6 and bound 5 gives say 2, leaving 4.
	 */
	public static void random(IntConsumer action, final int v, final int n, Random rng) {
		if (v > 0 && n > 0) {
			int vr = v;
			int nr = n;
			for (int i = 0; i < n - 1; i++) {
				final int r;
				if (vr == 0) r = 0;
				else {
					// With nr at least 2 inside the loop, the bound stays below vr, so vr never
					// goes negative.
					int bound = (vr / nr) * 2 - 1;
					r = bound > 0 ? rng.nextInt(bound) + 1 : 1;
				}
				vr -= r;
				nr -= 1;
				action.accept(r);
			}
			// This remainder can be 0: v 2, n 3 yields 1, 1, 0.
			action.accept(vr);
		}
	}

	public static void random(IntConsumer action, final int v, final int n) {random(action, v, n, rng);}

	public static int[] random(final int v, final int n, Random rng) {
		if (v > 0 && n > 0) {
			final int[] ints = new int[n];
			final IReference idx = new IReference();
			random(r -> ints[idx.getAndIncrement()] = r, v, n, rng);
			return ints;
		}
		return ArrayConstant.EMPTY_INT_ARRAY;
	}

	public static int[] random(final int v, final int n) {return random(v, n, rng);}
}
