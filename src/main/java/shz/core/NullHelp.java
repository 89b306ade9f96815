package shz.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import shz.core.constant.ArrayConstant;

/**
 * {@link NullHelp} 提供了有关null的判断, 以及各种校验的工具方法
 *
 */
public final class NullHelp {

	/**
	 * Throws even when called through reflection, so the class is never instantiated.
	 */
	private NullHelp() {
		throw new IllegalStateException();
	}

	/* ****************************************************************************************************************
	 ********************  null相关的判断
	 * ****************************************************************************************************************/

	/**
	 * 获取{@code cs}的长度, 如果{@code cs}为空, 返回{@code 0}; <br>
	 * 
	 * @param cs 字符序
	 * @return {@code cs}的长度, 如果{@code cs}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(CharSequence cs) {
		return cs == null ? 0 : cs.length();
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param cs
	 * @return true , 如果{@code cs}是空的, 否则返回false
	 */
	public static boolean isEmpty(CharSequence cs) {
		// Only zero length counts here: "  " is not empty but is blank.
		return cs == null || cs.length() == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param cs
	 * @return true , 如果{@code cs}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * 判断是否只含有空白字符
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean isBlank(CharSequence cs) {
		int len;
		// The length is read once and reused by the loop. Null and zero length both count as
		// blank.
		if (cs == null || (len = cs.length()) == 0)
			return true;

		// Character.isWhitespace decides per char. " \t\n" is blank, while a string holding only a
		// non-breaking space is not, since that method excludes non-breaking spaces.
		for (int i = 0; i < len; i++)
			if (!Character.isWhitespace(cs.charAt(i)))
				return false;
		return true;
	}

	/**
	 * 判断是包含非空白字符
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean nonBlank(CharSequence cs) {
		return !isBlank(cs);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(boolean[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(boolean[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(boolean[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(byte[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(byte[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(byte[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(char[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(char[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(char[] array) {
		return !isEmpty(array);
	}

	/**
	 * 判断{@code array}是否只有空白字符
	 * 
	 * @param array
	 * @return
	 */
	public static boolean isBlank(char[] array) {
		int len;
		if (array == null || (len = array.length) == 0)
			return true; // 空包含空白

		for (int i = 0; i < len; i++)
			if (!Character.isWhitespace(array[i]))
				return false;
		return true;
	}

	public static boolean nonBlank(char[] array) {
		return !isBlank(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(short[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(short[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(short[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(int[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(int[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(long[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(long[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(long[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(float[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(float[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(float[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(double[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(double[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(double[] array) {
		return !isEmpty(array);
	}

	/**
	 * 获取{@code array}的长度, 如果{@code array}为空, 返回{@code 0}; <br>
	 * 
	 * @param array
	 * @return {@code array}的长度, 如果{@code array}为空, 返回{@code 0}
	 *
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 * @see NullHelp#size(Map)
	 */
	public static int length(Object[] array) {
		return array == null ? 0 : array.length;
	}

	/**
	 * 判断是否是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}是空的, 否则返回false
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param array
	 * @return true , 如果{@code array}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(Object[] array) {
		return !isEmpty(array);
	}

	// ========================================== section

	/**
	 * 判断{@code array}是否包含任意的{@code null}元素, 如果{@code array}为空, 也属于包含任意的{@code null}元素, 返回{@code true}
	 * 
	 * @param array
	 * @return 如果{@code array}包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean isAnyNull(Object[] array) {
		// Because of this, requireNonAnyNull rejects an empty array as well as one with a null
		// element.
		if (isEmpty(array))
			return true;

		for (Object obj : array)
			if (obj == null)
				return true;
		return false;
	}

	/**
	 * 判断{@code array}是否不包含任意的{@code null}元素, 如果{@code array}为空, 也属于包含任意的{@code null}元素, 返回{@code false}
	 * 
	 * @param array
	 * @return 如果{@code array}不包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean nonAnyNull(Object[] array) {
		return !isAnyNull(array);
	}

	/**
	 * 判断{@code array}是否包含任意的{@code empty}元素, 元素按{@link #isEmpty(Object)}判断, 如果{@code array}为空, 也属于包含任意的{@code empty}元素, 返回{@code true}
	 * 
	 * @param array
	 * @return 如果{@code array}包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean isAnyEmpty(Object[] array) {
		if (isEmpty(array))
			return true;

		// Each element is tested with isEmpty(Object), one level deep. An element that is a
		// non-empty list of empty strings does not count as empty.
		for (Object obj : array)
			if (isEmpty(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code array}是否不包含任意的{@code empty}元素, 元素按{@link #isEmpty(Object)}判断, 如果{@code array}为空, 也属于包含任意的{@code empty}元素, 返回{@code false}
	 * 
	 * @param array
	 * @return 如果{@code array}不包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean nonAnyEmpty(Object[] array) {
		return !isAnyEmpty(array);
	}

	/**
	 * 判断{@code array}是否包含任意的{@code blank}元素, 元素按{@link #isBlank(Object)}判断, 如果{@code array}为空, 也属于包含任意的{@code blank}元素, 返回{@code true}
	 * 
	 * @param array
	 * @return 如果{@code array}包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean isAnyBlank(Object[] array) {
		if (isEmpty(array))
			return true;

		// Each element is tested with isBlank(Object). Only null, whitespace Characters and blank
		// character sequences or char arrays count, so an empty list element is not blank.
		for (Object obj : array)
			if (isBlank(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code array}是否不包含任意的{@code blank}元素, 元素按{@link #isBlank(Object)}判断, 如果{@code array}为空, 也属于包含任意的{@code blank}元素, 返回{@code false}
	 * 
	 * @param array
	 * @return 如果{@code array}不包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean nonAnyBlank(Object[] array) {
		return !isAnyBlank(array);
	}

	/* ****************************************************************************************************************/

	/**
	 * 获取{@code collection}的长度, 如果{@code collection}为空, 返回{@code 0}; <br>
	 * 
	 * @param collection
	 * @return {@code collection}的长度, 如果{@code collection}为空, 返回{@code 0}
	 * 
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Map)
	 */
	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}

	/**
	 * 判断是否不是空的
	 * 
	 * @param collection
	 * @return true , 如果{@code collection}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * 判断{@code collection}是否包含任意的{@code null}元素, 如果{@code collection}为空, 也属于包含任意的{@code null}元素, 返回{@code true}
	 * 
	 * @param collection
	 * @return 如果{@code collection}包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean isAnyNull(Collection<?> collection) {
		if (isEmpty(collection))
			return true;

		for (Object obj : collection)
			if (obj == null)
				return true;
		return false;
	}

	/**
	 * 判断{@code collection}是否不包含任意的{@code null}元素, 如果{@code collection}为空, 也属于包含任意的{@code null}元素, 返回{@code false}
	 * 
	 * @param collection
	 * @return 如果{@code collection}不包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean nonAnyNull(Collection<?> collection) {
		return !isAnyNull(collection);
	}

	/**
	 * 判断{@code collection}是否包含任意的{@code empty}元素, 元素按{@link #isEmpty(Object)}判断, 如果{@code collection}为空, 也属于包含任意的{@code empty}元素, 返回{@code true}
	 * 
	 * @param collection
	 * @return 如果{@code collection}包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean isAnyEmpty(Collection<?> collection) {
		if (isEmpty(collection))
			return true;

		for (Object obj : collection)
			if (isEmpty(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code collection}是否不包含任意的{@code empty}元素, 元素按{@link #isEmpty(Object)}判断, 如果{@code collection}为空, 也属于包含任意的{@code empty}元素,
	 * 返回{@code false}
	 * 
	 * @param collection
	 * @return 如果{@code collection}不包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean nonAnyEmpty(Collection<?> collection) {
		return !isAnyEmpty(collection);
	}

	/**
	 * 判断{@code collection}是否包含任意的{@code blank}元素, 元素按{@link #isBlank(Object)}判断, 如果{@code collection}为空, 也属于包含任意的{@code blank}元素, 返回{@code true}
	 * 
	 * @param collection
	 * @return 如果{@code collection}包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean isAnyBlank(Collection<?> collection) {
		if (isEmpty(collection))
			return true;

		for (Object obj : collection)
			if (isBlank(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code collection}是否不包含任意的{@code blank}元素, 元素按{@link #isBlank(Object)}判断, 如果{@code collection}为空, 也属于包含任意的{@code blank}元素, 返回{@code false}
	 * 
	 * @param collection
	 * @return 如果{@code collection}不包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean nonAnyBlank(Collection<?> collection) {
		return !isAnyBlank(collection);
	}


	/* ----------------------------------------------------------------------------------------------------------------*/

	/**
	 * 获取{@code map}的长度, 如果{@code map}为空, 返回{@code 0}; <br>
	 *
	 * @param map
	 * @return {@code map}的长度, 如果{@code map}为空, 返回{@code 0}
	 *
	 * @see NullHelp#length(boolean[])
	 * @see NullHelp#length(byte[])
	 * @see NullHelp#length(char[])
	 * @see NullHelp#length(short[])
	 * @see NullHelp#length(int[])
	 * @see NullHelp#length(long[])
	 * @see NullHelp#length(float[])
	 * @see NullHelp#length(double[])
	 * @see NullHelp#length(Object[])
	 * @see NullHelp#length(CharSequence)
	 * @see NullHelp#size(Collection)
	 */
	public static int size(Map<?, ?> map) {
		return map == null ? 0 : map.size();
	}

	/**
	 * 判断是否是空的
	 *
	 * @param map
	 * @return true, 如果{@code map}是空的, 否则返回false
	 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.size() == 0;
	}

	/**
	 * 判断是否不是空的
	 *
	 * @param map
	 * @return true, 如果{@code map}不是空的, 否则返回false
	 */
	public static boolean nonEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	/**
	 * 判断{@code map}是否包含任意的{@code null}值, 如果{@code map}为空, 也属于包含任意的{@code null}值, 返回{@code true}
	 *
	 * @param map
	 * @return 如果{@code map}包含任意的{@code null}值, 返回{@code true}
	 */
	public static boolean isAnyNull(Map<?, ?> map) {
		if (isEmpty(map))
			return true;

		// Only values are examined. A null key in a map whose values are all non-null does not
		// count.
		for (Object obj : map.values())
			if (obj == null)
				return true;
		return false;
	}

	/**
	 * 判断{@code map}是否不包含任意的{@code null}值, 如果{@code map}为空, 也属于包含任意的{@code null}值, 返回{@code false}
	 *
	 * @param map
	 * @return 如果{@code map}不包含任意的{@code null}值, 返回{@code true}
	 */
	public static boolean nonAnyNull(Map<?, ?> map) {
		return !isAnyNull(map);
	}

	/**
	 * 判断{@code map}是否包含任意的{@code empty}值, 值按{@link #isEmpty(Object)}判断, 如果{@code map}为空, 也属于包含任意的{@code empty}值, 返回{@code true}
	 *
	 * @param map
	 * @return 如果{@code map}包含任意的{@code empty}值, 返回{@code true}
	 */
	public static boolean isAnyEmpty(Map<?, ?> map) {
		if (isEmpty(map))
			return true;

		for (Object obj : map.values())
			if (isEmpty(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code map}是否不包含任意的{@code empty}值, 值按{@link #isEmpty(Object)}判断, 如果{@code map}为空, 也属于包含任意的{@code empty}值, 返回{@code false}
	 *
	 * @param map
	 * @return 如果{@code map}不包含任意的{@code empty}值, 返回{@code true}
	 */
	public static boolean nonAnyEmpty(Map<?, ?> map) {
		return !isAnyEmpty(map);
	}

	/**
	 * 判断{@code map}是否包含任意的{@code blank}值, 值按{@link #isBlank(Object)}判断, 如果{@code map}为空, 也属于包含任意的{@code blank}值, 返回{@code true}
	 *
	 * @param map
	 * @return 如果{@code map}包含任意的{@code blank}值, 返回{@code true}
	 */
	public static boolean isAnyBlank(Map<?, ?> map) {
		if (isEmpty(map))
			return true;

		for (Object obj : map.values())
			if (isBlank(obj))
				return true;
		return false;
	}

	/**
	 * 判断{@code map}是否不包含任意的{@code blank}值, 值按{@link #isBlank(Object)}判断, 如果{@code map}为空, 也属于包含任意的{@code blank}值, 返回{@code false}
	 *
	 * @param map
	 * @return 如果{@code map}不包含任意的{@code blank}值, 返回{@code true}
	 */
	public static boolean nonAnyBlank(Map<?, ?> map) {
		return !isAnyBlank(map);
	}

	/* ----------------------------------------------------------------------------------------------------------------*/

	/**
	 * 判断对象是否是空的(包含{@code null})
	 * <p>
	 * 支持字符序, 集合, Map与数组, 其它非{@code null}对象都不是空的
	 *
	 * @return boolean
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null)
			return true;

		if (obj instanceof CharSequence)
			return isEmpty((CharSequence) obj);

		if (obj instanceof Collection)
			return isEmpty((Collection<?>) obj);

		if (obj instanceof Map)
			return isEmpty((Map<?, ?>) obj);

		// Arrays are split by component type because a primitive array cannot be cast to Object[].
		// Every multi-dimensional array, such as int[][], has an array as its component and so
		// takes the Object[] path, where only its outer length is checked.
		if (obj.getClass().isArray()) {
			if (obj.getClass().getComponentType().isPrimitive()) { // obj的是一维基本类型数组

				if (obj instanceof boolean[])
					return isEmpty(((boolean[]) obj));

				if (obj instanceof byte[])
					return isEmpty(((byte[]) obj));

				if (obj instanceof char[])
					return isEmpty(((char[]) obj));

				if (obj instanceof short[])
					return isEmpty(((short[]) obj));

				if (obj instanceof int[])
					return isEmpty(((int[]) obj));

				if (obj instanceof long[])
					return isEmpty(((long[]) obj));

				if (obj instanceof float[])
					return isEmpty(((float[]) obj));

				if (obj instanceof double[])
					return isEmpty(((double[]) obj));
			}
			// Reached only by reference arrays, since the eight checks above cover every primitive
			// component type.
			return isEmpty((Object[]) obj);
		}
		// Any other non-null object, such as a number, is never empty, whatever it holds.
		return false;
	}

	/**
	 * 判断对象是否不是空的(包含{@code null})
	 * <p>
	 * 支持字符序, 集合, Map与数组, 其它非{@code null}对象都不是空的
	 *
	 * @param obj
	 * @return boolean
	 */
	public static boolean nonEmpty(Object obj) {
		return !isEmpty(obj);
	}

	// ========================================== section

	/**
	 * 判断{@code object}是否不包含任何有效字符
	 * <p>
	 * 支持{@link Character}, 字符序与{@code char[]}, 空白字符按{@link Character#isWhitespace(char)}判断
	 * <p>
	 * 空白表示只有空字符串/白字符串, 空串属于空白
	 *
	 * @param obj
	 * @return
	 */
	public static boolean isBlank(Object obj) {
		if (obj == null)
			return true;

		// A single Character is blank when it is whitespace. Every type besides Character,
		// CharSequence and char[] is never blank, so an empty List or an empty int[] is not blank
		// even though isEmpty reports it empty.
		if (obj instanceof Character)
			return Character.isWhitespace(((Character) obj).charValue());

		if (obj instanceof CharSequence)
			return isBlank((CharSequence) obj);

		if (obj instanceof char[])
			return isBlank((char[]) obj);

		return false;
	}

	/**
	 * 判断{@code object}是否包含任何有效字符
	 * <p>
	 * 支持{@link Character}, 字符序与{@code char[]}, 空白字符按{@link Character#isWhitespace(char)}判断
	 * <p>
	 * 空白表示只有空字符串/白字符串, 空串属于空白
	 *
	 * @param obj
	 * @return
	 */
	public static boolean nonBlank(Object obj) {
		return !isBlank(obj);
	}

	// ========================================== section

	/**
	 * 判断{@code obj}是否包含任意的{@code null}元素, 如果{@code obj}为{@code null}或空的容器/数组, 返回{@code true}
	 * 
	 * @param obj
	 * @return 如果{@code obj}包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean isAnyNull(Object obj) {
		// Only Collection, Map and Object[] are searched for null elements. A primitive array, an
		// empty string or any other non-null object returns false here. So isAnyNull("") is false
		// while isAnyNull(new ArrayList<>()) is true.
		if (obj == null)
			return true;

		if (obj instanceof Collection)
			return isAnyNull((Collection<?>) obj);

		if (obj instanceof Map)
			return isAnyNull((Map<?, ?>) obj);

		if (obj instanceof Object[])
			return isAnyNull((Object[]) obj);

		return false;
	}

	/**
	 * 判断{@code obj}是否不包含任意的{@code null}元素, 如果{@code obj}为{@code null}或空的容器/数组, 返回{@code false}
	 * 
	 * @param obj
	 * @return 如果{@code obj}不包含任意的{@code null}元素, 返回{@code true}
	 */
	public static boolean nonAnyNull(Object obj) {
		return !isAnyNull(obj);
	}

	/**
	 * 判断{@code obj}是否包含任意的{@code empty}元素, 如果{@code obj}为空, 也属于包含任意的{@code empty}元素, 返回{@code true}
	 * 
	 * @param obj
	 * @return 如果{@code obj}包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean isAnyEmpty(Object obj) {
		// isEmpty runs first so that empty strings and empty primitive arrays, which the container
		// branches below do not handle, are reported. Containers then have their elements checked
		// one level deep.
		if (isEmpty(obj))
			return true;

		if (obj instanceof Collection)
			return isAnyEmpty((Collection<?>) obj);

		if (obj instanceof Map)
			return isAnyEmpty((Map<?, ?>) obj);

		if (obj instanceof Object[])
			return isAnyEmpty((Object[]) obj);

		return false;
	}

	/**
	 * 判断{@code obj}是否不包含任意的{@code empty}元素, 如果{@code obj}为空, 也属于包含任意的{@code empty}元素, 返回{@code false}
	 * 
	 * @param obj
	 * @return 如果{@code obj}不包含任意的{@code empty}元素, 返回{@code true}
	 */
	public static boolean nonAnyEmpty(Object obj) {
		return !isAnyEmpty(obj);
	}

	/**
	 * 判断{@code obj}是否包含任意的{@code blank}元素, 如果{@code obj}是空白的, 返回{@code true}
	 * 
	 * @param obj
	 * @return 如果{@code obj}包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean isAnyBlank(Object obj) {
		// isBlank runs first and covers null and blank character data. An empty container is not
		// blank, so it reaches its branch below and is reported there by the container overload's
		// own empty check.
		if (isBlank(obj))
			return true;

		if (obj instanceof Collection)
			return isAnyBlank((Collection<?>) obj);

		if (obj instanceof Map)
			return isAnyBlank((Map<?, ?>) obj);

		if (obj instanceof Object[])
			return isAnyBlank((Object[]) obj);

		return false;
	}

	/**
	 * 判断{@code obj}是否不包含任意的{@code blank}元素, 如果{@code obj}是空白的, 返回{@code false}
	 * 
	 * @param obj
	 * @return 如果{@code obj}不包含任意的{@code blank}元素, 返回{@code true}
	 */
	public static boolean nonAnyBlank(Object obj) {
		return !isAnyBlank(obj);
	}

	/* ****************************************************************************************************************
	 ********************  校验
	 * ****************************************************************************************************************/

	/**
	 * 如果{@code condition}为true, 抛出{@link IllegalArgumentException}
	 * 
	 * @param condition
	 *            - the condition to check
	 * 
	 * @throws IllegalArgumentException
	 *             if the condition is true
	 */
	public static void requireNon(boolean condition) {
		// Throws when the condition holds, the reverse of an assertion: requireNon(x < 0) rejects
		// a negative x.
		if (condition)
			throw new IllegalArgumentException();
	}

	/**
	 * 如果{@code condition}为true, 抛出{@link IllegalArgumentException}
	 * 
	 * @param condition
	 *            - the condition to check
	 * @param message
	 *            - the exception message
	 * 
	 * @throws IllegalArgumentException
	 *             if the condition is true
	 */
	public static void requireNon(boolean condition, String message) {
		if (condition)
			throw new IllegalArgumentException(message);
	}

	/**
	 * 如果{@code condition}为true, 抛出{@link IllegalArgumentException}
	 * 
	 * @param condition
	 * @param format
	 * @param args
	 */
	public static void requireNon(boolean condition, String format, Object... args) {
		// The message is formatted only when the check fails, but the args array is still built on
		// every call. The Supplier overload avoids even that.
		if (condition)
			throw new IllegalArgumentException(ToString.format(format, args));
	}

	/**
	 * 如果{@code condition}为true, 抛出{@link IllegalArgumentException}
	 * 
	 * @param condition
	 * @param supplier
	 */
	public static void requireNon(boolean condition, Supplier<String> supplier) {
		// supplier is called only on failure, so a null supplier goes unnoticed until the
		// condition is true.
		if (condition)
			throw new IllegalArgumentException(supplier.get());
	}

	// ----------------------------------------------------------

	/**
	 * 判断对象是否为null
	 * 
	 * @param obj
	 * @return
	 */
	public static <T> T requireNonNull(T obj) {
		// Returns its argument so the check can be used inline in an assignment.
		if (obj == null)
			throw new NullPointerException();
		return obj;
	}

	/**
	 * 判断对象是否为null
	 * 
	 * @param obj
	 * @param message
	 * @return
	 */
	public static <T> T requireNonNull(T obj, String message) {
		if (obj == null)
			throw new NullPointerException(message);
		return obj;
	}

	/**
	 * 判断对象是否为null
	 * 
	 * @param obj
	 * @param messageFormat
	 * @param args
	 * @return
	 */
	public static <T> T requireNonNull(T obj, String messageFormat, Object... args) {
		if (obj == null)
			throw new NullPointerException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 判断对象是否为null
	 * 
	 * @param obj
	 * @param messageSupplier
	 * @return
	 */
	public static <T> T requireNonNull(T obj, Supplier<String> messageSupplier) {
		if (obj == null)
			throw new NullPointerException(messageSupplier.get());
		return obj;
	}

	// ----------------------------------------------------------

	/**
	 * 如果{@code obj}不包含任意的{@code null}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code null}元素, 将抛出{@link NullPointerException}
	 *
	 * @param obj
	 * @return {@code obj}
	 * @throws NullPointerException
	 *             - 如果{@code obj}包含有任意的{@code null}元素
	 */
	public static <T> T requireNonAnyNull(T obj) {
		// Besides null elements, an empty Collection, Map or Object[] also throws here. Any
		// non-null object of another type passes.
		if (isAnyNull(obj))
			throw new NullPointerException();
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code null}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code null}元素, 将抛出{@link NullPointerException}
	 *
	 * @param obj
	 * @param message
	 * @return {@code obj}
	 * @throws NullPointerException
	 *             - 如果{@code obj}包含有任意的{@code null}元素
	 */
	public static <T> T requireNonAnyNull(T obj, String message) {
		if (isAnyNull(obj))
			throw new NullPointerException(message);
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code null}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code null}元素, 将抛出{@link NullPointerException}
	 *
	 * @param obj
	 * @param messageFormat
	 * @param args
	 * @return {@code obj}
	 * @throws NullPointerException
	 *             - 如果{@code obj}包含有任意的{@code null}元素
	 */
	public static <T> T requireNonAnyNull(T obj, String messageFormat, Object... args) {
		if (isAnyNull(obj))
			throw new NullPointerException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code null}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code null}元素, 将抛出{@link NullPointerException}
	 *
	 * @param obj
	 * @param messageSupplier
	 * @return {@code obj}
	 * @throws NullPointerException
	 *             - 如果{@code obj}包含有任意的{@code null}元素
	 */
	public static <T> T requireNonAnyNull(T obj, Supplier<String> messageSupplier) {
		if (isAnyNull(obj))
			throw new NullPointerException(messageSupplier.get());
		return obj;
	}

	// ----------------------------------------------------------

	/**
	 * 判断对象是否为null或empty, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * 
	 * @throws IllegalArgumentException
	 *             if the object is empty
	 */
	public static <T> T requireNonEmpty(T obj) {
		// T is erased to Object, so this always calls isEmpty(Object), which dispatches on the
		// runtime type. A String argument therefore gets the CharSequence check.
		if (isEmpty(obj))
			throw new IllegalArgumentException();
		return obj;
	}

	/**
	 * 判断对象是否为null或empty, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * @param message
	 *            - the exception message
	 * 
	 * @throws IllegalArgumentException
	 *             if the object is empty
	 */
	public static <T> T requireNonEmpty(T obj, String message) {
		if (isEmpty(obj))
			throw new IllegalArgumentException(message);
		return obj;
	}

	/**
	 * 判断对象是否为null或empty, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * @param messageFormat
	 * @param args
	 *
	 * @throws IllegalArgumentException
	 *             if the object is empty
	 */
	public static <T> T requireNonEmpty(T obj, String messageFormat, Object... args) {
		if (isEmpty(obj))
			throw new IllegalArgumentException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 判断对象是否为null或empty, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * @param messageSupplier
	 *
	 * @throws IllegalArgumentException
	 *             if the object is empty
	 */
	public static <T> T requireNonEmpty(T obj, Supplier<String> messageSupplier) {
		if (isEmpty(obj))
			throw new IllegalArgumentException(messageSupplier.get());
		return obj;
	}

	// ----------------------------------------------------------

	/**
	 * 如果{@code obj}不包含任意的{@code empty}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code empty}元素, 将抛出{@link IllegalArgumentException}
	 *
	 * @param obj
	 * @return {@code obj}
	 * @throws IllegalArgumentException
	 *             - 如果{@code obj}包含有任意的{@code empty}元素
	 */
	public static <T> T requireNonAnyEmpty(T obj) {
		if (isAnyEmpty(obj))
			throw new IllegalArgumentException();
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code empty}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code empty}元素, 将抛出{@link IllegalArgumentException}
	 *
	 * @param obj
	 * @param message
	 * @return {@code obj}
	 * @throws IllegalArgumentException
	 *             - 如果{@code obj}包含有任意的{@code empty}元素
	 */
	public static <T> T requireNonAnyEmpty(T obj, String message) {
		if (isAnyEmpty(obj))
			throw new IllegalArgumentException(message);
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code empty}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code empty}元素, 将抛出{@link IllegalArgumentException}
	 *
	 * @param obj
	 * @param messageFormat
	 * @param args
	 * @return {@code obj}
	 * @throws IllegalArgumentException
	 *             - 如果{@code obj}包含有任意的{@code empty}元素
	 */
	public static <T> T requireNonAnyEmpty(T obj, String messageFormat, Object... args) {
		if (isAnyEmpty(obj))
			throw new IllegalArgumentException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 如果{@code obj}不包含任意的{@code empty}元素, 不会抛出异常, 并返回{@code obj}; <br>
	 * 如果{@code obj}为空, 或包含有任意的{@code empty}元素, 将抛出{@link IllegalArgumentException}
	 *
	 * @param obj
	 * @param messageSupplier
	 * @return {@code obj}
	 * @throws IllegalArgumentException
	 *             - 如果{@code obj}包含有任意的{@code empty}元素
	 */
	public static <T> T requireNonAnyEmpty(T obj, Supplier<String> messageSupplier) {
		if (isAnyEmpty(obj))
			throw new IllegalArgumentException(messageSupplier.get());
		return obj;
	}

	// ----------------------------------------------------------

	/**
	 * 判断对象是否为null或blank, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * @return
	 */
	public static <T> T requireNonBlank(T obj) {
		// Only null, whitespace Characters and blank CharSequence or char[] values throw. Any
		// other object, including an empty collection, is returned.
		if (isBlank(obj))
			throw new IllegalArgumentException();
		return obj;
	}

	/**
	 * 判断对象是否为null或blank
	 * 
	 * @param obj
	 * @param message
	 * 
	 * @throws IllegalArgumentException
	 *             if the object is blank
	 */
	public static <T> T requireNonBlank(T obj, String message) {
		if (isBlank(obj))
			throw new IllegalArgumentException(message);
		return obj;
	}

	/**
	 * 判断对象是否为null或blank
	 * 
	 * @param obj
	 * @param messageFormat
	 * @param args
	 *
	 * @throws IllegalArgumentException
	 *             if the object is blank
	 */
	public static <T> T requireNonBlank(T obj, String messageFormat, Object... args) {
		if (isBlank(obj))
			throw new IllegalArgumentException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 判断对象是否为null或blank
	 * 
	 * @param obj
	 * @param messageSupplier
	 * 
	 * @throws IllegalArgumentException
	 *             if the object is blank
	 */
	public static <T> T requireNonBlank(T obj, Supplier<String> messageSupplier) {
		if (isBlank(obj))
			throw new IllegalArgumentException(messageSupplier.get());
		return obj;
	}

	// ----------------------------------------------------------

	/**
	 * 判断对象是否存在有任意的null与blank, 如果是将抛出异常, 否则返回{@code obj}
	 * 
	 * @param obj
	 * @return
	 */
	public static <T> T requireNonAnyBlank(T obj) {
		// An empty Collection, Map or Object[] throws, as does any element that isBlank(Object)
		// reports blank.
		if (isAnyBlank(obj))
			throw new IllegalArgumentException();
		return obj;
	}

	/**
	 * 判断对象是否存在有任意的null与blank
	 * 
	 * @param obj
	 * @param message
	 * 
	 * @throws IllegalArgumentException
	 *             if the object contains any blank element
	 */
	public static <T> T requireNonAnyBlank(T obj, String message) {
		if (isAnyBlank(obj))
			throw new IllegalArgumentException(message);
		return obj;
	}

	/**
	 * 判断对象是否存在有任意的null与blank
	 * 
	 * @param obj
	 * @param messageFormat
	 * @param args
	 * 
	 * @throws IllegalArgumentException
	 *             if the object contains any blank element
	 */
	public static <T> T requireNonAnyBlank(T obj, String messageFormat, Object... args) {
		if (isAnyBlank(obj))
			throw new IllegalArgumentException(ToString.format(messageFormat, args));
		return obj;
	}

	/**
	 * 判断对象是否存在有任意的null与blank
	 * 
	 * @param obj
	 * @param messageSupplier
	 * 
	 * @throws IllegalArgumentException
	 *             if the object contains any blank element
	 */
	public static <T> T requireNonAnyBlank(T obj, Supplier<String> messageSupplier) {
		if (isAnyBlank(obj))
			throw new IllegalArgumentException(messageSupplier.get());
		return obj;
	}

	/* ****************************************************************************************************************
	 ********************  负责: empty时使用默认值
	 * ****************************************************************************************************************/

	/**
	 * 如果是empty会返回{@code defaultValue}, 否则返回{@code obj}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是empty以此为返回值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T emptyOrElse(Object obj, T defaultValue) {
		// The unchecked cast is not verified at runtime because T is erased. If obj is not a T,
		// the ClassCastException appears where the caller uses the result.
		return isEmpty(obj) ? defaultValue : (T) obj;
	}

	/**
	 * 如果是empty会返回{@code defaultValue}, 否则返回{@code obj}
	 * <p>
	 * 如果{@code defaultValue}是empty, 将在相同逻辑的{@code defaultValues}中查找, 直到查找到非empty, 且不为{@code null}的值; <br>
	 * 如果都未找到, 将返回{@code null}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是empty以此为返回值
	 * @param defaultValues
	 * @return
	 *
	 * @see NullHelp#nullOrElse(Object, Object, Object...)
	 */
	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static <T> T emptyOrElse(Object obj, T defaultValue, T... defaultValues) {
		// obj is tried first, then defaultValue, then defaultValues in order. The first non-empty
		// one wins, and null is returned when all are empty. A call with no extra arguments binds
		// to the two-argument overload instead.
		if (nonEmpty(obj)) return (T) obj;
		if (nonEmpty(defaultValue)) return defaultValue;

		// defaultValues is read only when obj and defaultValue are both empty.
		for (T e : defaultValues)
			if (nonEmpty(e))
				return e;
		return null;
	}

	/**
	 * 如果是empty会返回{@code supplier}的get(), 否则返回{@code obj}
	 * 
	 * @param obj
	 *            - 返回值
	 * @param supplier
	 *            - 如果{@code obj}是空的
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T emptyOrElse(Object obj, Supplier<? extends T> supplier) {
		// supplier is called only when obj is empty, so an expensive default costs nothing
		// otherwise.
		return isEmpty(obj) ? supplier.get() : (T) obj;
	}

	/**
	 * 如果是空白的会返回{@code defaultValue}, 否则返回{@code obj}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是blank以此为返回值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T blankOrElse(Object obj, T defaultValue) {
		return isBlank(obj) ? defaultValue : (T) obj;
	}

	/**
	 * 如果是空白的会返回{@code defaultValue}, 否则返回{@code obj}
	 * <p>
	 * 如果{@code defaultValue}是blank, 将在相同逻辑的{@code defaultValues}中查找, 直到查找到非blank, 且不为{@code null}的值; <br>
	 * 如果都未找到, 将返回{@code null}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是blank以此为返回值
	 * @param defaultValues
	 * @return
	 *
	 * @see NullHelp#nullOrElse(Object, Object, Object...)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T blankOrElse(Object obj, T defaultValue, T... defaultValues) {
		// Non-blank includes every object that isBlank(Object) does not handle, so an empty list
		// is returned as obj rather than replaced by a default.
		if (nonBlank(obj)) return (T) obj;
		if (nonBlank(defaultValue)) return defaultValue;

		for (T e : defaultValues)
			if (nonBlank(e))
				return e;
		return null;
	}

	/**
	 * 如果是空白的会返回{@code supplier}的get(), 否则返回{@code obj}
	 *
	 * @param obj
	 *            - 返回值
	 * @param supplier
	 *            - 如果{@code obj}是空白的
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T blankOrElse(Object obj, Supplier<? extends T> supplier) {
		return isBlank(obj) ? supplier.get() : (T) obj;
	}

	/* ****************************************************************************************************************
	 ********************  负责: null时使用默认值
	 * ****************************************************************************************************************/

	/**
	 * 如果是{@code null}会返回{@code defaultValue}, 否则返回{@code obj}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是null以此为返回值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T nullOrElse(Object obj, T defaultValue) {
		return obj == null ? defaultValue : (T) obj;
	}

	/**
	 * 如果是{@code null}会返回{@code defaultValue}, 否则返回{@code obj}
	 * <p>
	 * 如果{@code defaultValue}是{@code null}, 将在{@code defaultValues}中查找, 直到查找到非{@code null}的值; <br>
	 * 如果都未找到, 将返回{@code null}
	 *
	 * @param obj
	 *            - 返回值
	 * @param defaultValue
	 *            - 如果是null以此为返回值, 查找完后
	 * @param defaultValues
	 *            - 之后查找defaultValues, 直到查找到非空值时
	 * @return
	 */
	@SafeVarargs
	@SuppressWarnings({"unchecked"})
	public static <T> T nullOrElse(Object obj, T defaultValue, T... defaultValues) {
		// Unlike emptyOrElse, an empty string or collection counts as present here.
		if (obj != null) return (T) obj;

		if (defaultValue != null) return defaultValue;

		for (T e : defaultValues)
			if (e != null)
				return e;
		return null;
	}

	/**
	 * 如果是{@code null}会返回{@code supplier}的get(), 否则返回{@code obj}
	 *
	 * @param obj
	 *            - 返回值
	 * @param supplier
	 *            - 如果是{@code null}以此为返回值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T nullOrElse(Object obj, Supplier<? extends T> supplier) {
		// supplier is called only when obj is null.
		return obj == null ? supplier.get() : (T) obj;
	}

	/* ****************************************************************************************************************
	 ********************  负责  off & for nonNull
	 * ****************************************************************************************************************/

	/**
	 * 如果{@code t}是空的List/Set/Map/数组, 将返回对应类型的共享空实例; 否则将返回原引用
	 * 
	 * @param t
	 * @return
	 *
	 * @see NullHelp#nonNull(Class, Object)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T off(T t) {
		if (t == null) return null;

		// The empty instances returned are shared and immutable, so callers must not add to them.
		// Collections other than List and Set, such as a Queue, are returned unchanged, and so are
		// empty strings.
		if (t instanceof List)
			return ((List<?>) t).isEmpty() ? (T) Collections.EMPTY_LIST : t;

		if (t instanceof Set)
			return ((Set<?>) t).isEmpty() ? (T) Collections.EMPTY_SET : t;

		if (t instanceof Map)
			return ((Map<?, ?>) t).isEmpty() ? (T) Collections.EMPTY_MAP : t;

		if (t.getClass().isArray()) {
			if (t.getClass().getComponentType().isPrimitive()) {
				// All eight primitive array types have a constant in emptyPrimitiveArray, so this
				// branch never yields null for a non-null array.
				return isEmpty(t) ? (T) emptyPrimitiveArray(t.getClass()) : t;
			}
			// The replacement empty array has the same runtime class as t, so the element type of
			// t is preserved.
			return ((Object[]) t).length == 0 ? (T) emptyArray(t.getClass()) : t;
		}
		return t;
	}

	/* ----------------------------------------------------------------------------------------------------------------*/

	private static final Map<Class<?>, Object[]> EMPTY_ARRAY_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * Returns a zero-length array whose runtime class is exactly cls. cls must be a reference
	 * array class: for any other class the component type lookup or the cast to Object[] fails.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T[] emptyArray(Class<?> cls) {
		// The two most common array types use the shared constants and skip the cache lookup.
		if (cls == Object[].class) {
			return (T[]) ArrayConstant.EMPTY_OBJECT_ARRAY;
		}
		if (cls == String[].class) {
			return (T[]) ArrayConstant.EMPTY_STRING_ARRAY;
		}
		// Array.newInstance on the component type keeps the runtime array type. For
		// Integer[].class the cached value is an Integer[0], so a caller casting the result back
		// to Integer[] does not fail; for int[][].class it is an int[0][]. computeIfAbsent on the
		// ConcurrentHashMap creates at most one instance per class even under concurrent calls.
		// Entries are never removed, so the cache grows with the number of distinct array types
		// seen.
		return (T[]) EMPTY_ARRAY_CACHE.computeIfAbsent(cls, k -> (Object[]) Array.newInstance(cls.getComponentType(), 0));
	}

	/**
	 * Returns null for any class that is not one of the eight one-dimensional primitive array
	 * types. empty(Class) relies on that null as its result for "no empty instance".
	 */
	private static Object emptyPrimitiveArray(Class<?> cls) {
		if (cls == boolean[].class) {
			return ArrayConstant.EMPTY_BOOLEAN_ARRAY;
		}
		if (cls == byte[].class) {
			return ArrayConstant.EMPTY_BYTE_ARRAY;
		}
		if (cls == char[].class) {
			return ArrayConstant.EMPTY_CHAR_ARRAY;
		}
		if (cls == short[].class) {
			return ArrayConstant.EMPTY_SHORT_ARRAY;
		}
		if (cls == int[].class) {
			return ArrayConstant.EMPTY_INT_ARRAY;
		}
		if (cls == long[].class) {
			return ArrayConstant.EMPTY_LONG_ARRAY;
		}
		if (cls == float[].class) {
			return ArrayConstant.EMPTY_FLOAT_ARRAY;
		}
		if (cls == double[].class) {
			return ArrayConstant.EMPTY_DOUBLE_ARRAY;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T empty(Class<?> cls) {
		// A null cls raises IllegalStateException, not NullPointerException. This is also what
		// nonNull(Class, Object) callers see when both arguments are null.
		if (cls == null) throw new IllegalStateException();

		// The result is the shared immutable Collections.EMPTY_LIST, not an instance of cls.
		// Passing ArrayList.class and assigning the result to an ArrayList fails with
		// ClassCastException at the call site, and any add on it throws
		// UnsupportedOperationException. List is tested before Set and Map, so a class
		// implementing both List and Set maps to the empty list.
		if (List.class.isAssignableFrom(cls)) {
			return (T) Collections.EMPTY_LIST;
		}
		if (Set.class.isAssignableFrom(cls)) {
			return (T) Collections.EMPTY_SET;
		}
		if (Map.class.isAssignableFrom(cls)) {
			return (T) Collections.EMPTY_MAP;
		}

		if (Object[].class.isAssignableFrom(cls)) {
			return (T) emptyArray(cls);
		}
		// Any class not matched above ends here and gets null. That includes Collection types that
		// are neither List nor Set, and plain types such as String.class.
		return (T) emptyPrimitiveArray(cls);
	}

	/**
	 * cls is used only when t is null. A non-null t goes through off, and its own runtime type
	 * decides the empty instance.
	 */
	public static <T> T empty(Class<?> cls, T t) {
		return t == null ? empty(cls) : off(t);
	}

	// ----------------------------------------------------------

	/**
	 * 如果{@code t}为{@code null}, 将抛出{@link NullPointerException}异常; 否则返回{@link #off(Object)}的结果
	 *
	 * @param t
	 * @return
	 *
	 * @see NullHelp#off(Object)
	 */
	public static <T> T nonNull(T t) {
		// off returns null only for null input, so this throws only when t itself is null. An
		// empty list comes back as the shared empty list.
		if ((t = off(t)) == null)
			throw new NullPointerException();
		return t;
	}

	/**
	 * 如果{@code t}为{@code null}, 返回{@code cls}对应的空实例, 没有对应的空实例时抛出{@link NullPointerException}; 否则返回{@link #off(Object)}的结果
	 *
	 * @param t
	 * @return
	 *
	 * @see NullHelp#nonNull(Object)
	 * @see NullHelp#off(Object)
	 */
	public static <T> T nonNull(Class<? extends T> cls, T t) {
		// NullPointerException arises only when t is null and cls has no empty instance, for
		// example String.class. When t is non-null, cls is never looked at.
		if ((t = empty(cls, t)) == null)
			throw new NullPointerException();
		return t;
	}

}
