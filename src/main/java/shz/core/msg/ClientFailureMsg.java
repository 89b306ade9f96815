package shz.core.msg;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToString;

/**
 * 客户端错误信息
 */
@FunctionalInterface
public interface ClientFailureMsg extends FailureMsg {

	/**
	 * The lambdas built by fail() supply only msg(), so they always report 400, and FailureMsg
	 * makes isOk() false.
	 */
	@Override
	default int code() {
		return 400;
	}

	/**
	 * 快捷的生成错误信息
	 * @param msg 错误描述
	 * @return 错误消息
	 */
	static ClientFailureMsg fail(String msg) {
		// The text is captured as given and is not checked for null.
		return () -> msg;
	}

	/**
	 * 快捷的生成错误信息
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数
	 * @return 错误消息
	 */
	static ClientFailureMsg fail(String format, Object... args) {
		return fail(ToString.format(format, args));
	}

	/**
	 * 当满足断言条件时,抛出客户端错误异常
	 * @param condition 断言条件
	 * @param msg 错误描述
	 */
	static void requireNon(boolean condition, String msg) {
		// This throws when the condition is true, the reverse of an assertion, so callers pass the
		// failure case.
		if (condition) throw PRException.of(fail(msg));
	}

	/**
	 * 当满足断言条件时,抛出客户端错误异常
	 * @param condition 断言条件
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 */
	static void requireNon(boolean condition, String format, Object... args) {
		// Formatting runs only when the condition holds, so a passing check never pays for
		// building the text.
		if (condition) throw PRException.of(fail(format, args));
	}

	/**
	 * 当参数为null时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	static <T> T requireNonNull(T obj, String msg) {
		// The object is returned unchanged so the check can sit inside an assignment.
		if (obj == null) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为null时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	static <T> T requireNonNull(T obj, String format, Object... args) {
		if (obj == null) throw PRException.of(fail(format, args));
		return obj;
	}

	/**
	 * 当参数为null或数组中的某个值为null时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	static <T> T requireNonAnyNull(T obj, String msg) {
		// isAnyNull also rejects an array that holds a null element, per the documented contract.
		if (NullHelp.isAnyNull(obj)) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为null或数组中的某个值为null时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	static <T> T requireNonAnyNull(T obj, String format, Object... args) {
		if (NullHelp.isAnyNull(obj)) throw PRException.of(fail(format, args));
		return obj;
	}

	/**
	 * 当参数为空时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonEmpty(T obj, String msg) {
		// What counts as empty is decided by NullHelp.isEmpty, not here.
		if (NullHelp.isEmpty(obj)) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为空时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonEmpty(T obj, String format, Object... args) {
		if (NullHelp.isEmpty(obj)) throw PRException.of(fail(format, args));
		return obj;
	}

	/**
	 * 当参数为空或数组中的某个值为空时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonAnyEmpty(T obj, String msg) {
		if (NullHelp.isAnyEmpty(obj)) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为空或数组中的某个值为空时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonAnyEmpty(T obj, String format, Object... args) {
		if (NullHelp.isAnyEmpty(obj)) throw PRException.of(fail(format, args));
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonBlank(T obj, String msg) {
		// Blank adds whitespace-only text on top of null and empty.
		if (NullHelp.isBlank(obj)) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonBlank(T obj, String format, Object... args) {
		if (NullHelp.isBlank(obj)) throw PRException.of(fail(format, args));
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格或数组中的某个值为 {@code null}/空字符/全空格时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param msg 错误描述
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonAnyBlank(T obj, String msg) {
		if (NullHelp.isAnyBlank(obj)) throw PRException.of(fail(msg));
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格或数组中的某个值为 {@code null}/空字符/全空格时,抛出客户端错误异常
	 * @param obj 目标对象
	 * @param format 错误描述格式
	 * @param args 错误描述格式化参数列表
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	static <T> T requireNonAnyBlank(T obj, String format, Object... args) {
		if (NullHelp.isAnyBlank(obj)) throw PRException.of(fail(format, args));
		return obj;
	}
}
