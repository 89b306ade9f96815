package shz.core.msg;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeoutException;

import shz.core.NullHelp;
import shz.core.PRException;

public interface FailureMsg extends Message {

	/**
	 * 快捷地生成一条错误消息
	 * @param code 错误编码
	 * @param msg 错误描述
	 * @return 错误消息
	 */
	static FailureMsg fail(int code, String msg) {
		// Both code() and msg() are abstract here, so a lambda cannot be used and an anonymous
		// class carries the two values.
		return new FailureMsg() {
			private static final long serialVersionUID = 1961453901730505807L;
			@Override public int code() {
				return code;
			}
			@Override public String msg() {
				return msg;
			}
		};
	}

	/**
	 * 从一个异常对象创建一条错误消息
	 * @param cause 异常对象
	 * @return 错误消息
	 */
	static FailureMsg fail(Throwable cause) {
		// A null cause yields INTERNAL_ERROR instead of failing.
		if (cause == null) return ServerFailure.INTERNAL_ERROR;
		// Only one reflective wrapper is unwrapped, so a PRException thrown by the invoked method
		// keeps its own message.
		if (cause instanceof InvocationTargetException) cause = ((InvocationTargetException) cause).getTargetException();
		// This check must follow the unwrap, or wrapped PRExceptions would fall through to the
		// generic 500 case.
		if (cause instanceof PRException) return ((PRException) cause).msg();
		if (cause instanceof TimeoutException) return ServerFailure.GATEWAY_TIMEOUT;
		if (cause instanceof SecurityException) return ClientFailure.FORBIDDEN;
		// Any other exception becomes code 500, and getLocalizedMessage may return null.
		return ServerFailureMsg.fail(cause.getLocalizedMessage());
	}

	/**
	 * Every failure reports not ok, including the enum constants that implement the
	 * sub-interfaces.
	 */
	@Override
	default boolean isOk() {return false;}

	/**
	 * 当满足断言条件时,抛出错误异常
	 * @param condition 断言条件
	 */
	default void requireNon(boolean condition) {
		// The message itself is thrown, so ClientFailure.NOT_FOUND.requireNon(true) throws with
		// code 404.
		if (condition) throw PRException.of(this);
	}

	/**
	 * 当参数为null时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	default <T> T requireNonNull(T obj) {
		if (obj == null) throw PRException.of(this);
		return obj;
	}

	/**
	 * 当参数为null或数组中的某个值为null时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 目标对象类型
	 * @return 目标对象
	 */
	default <T> T requireNonAnyNull(T obj) {
		if (NullHelp.isAnyNull(obj)) throw PRException.of(this);
		return obj;
	}

	/**
	 * 当参数为空时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	default <T> T requireNonEmpty(T obj) {
		if (NullHelp.isEmpty(obj)) throw PRException.of(this);
		return obj;
	}

	/**
	 * 当参数为空或数组中的某个值为空时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	default <T> T requireNonAnyEmpty(T obj) {
		if (NullHelp.isAnyEmpty(obj)) throw PRException.of(this);
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	default <T> T requireNonBlank(T obj) {
		if (NullHelp.isBlank(obj)) throw PRException.of(this);
		return obj;
	}

	/**
	 * 当参数为 {@code null}/空字符/全空格或数组中的某个值为 {@code null}/空字符/全空格时,抛出错误异常
	 * @param obj 目标对象
	 * @param <T> 接收目标对象[返回目标对象]
	 * @return 目标对象
	 */
	default <T> T requireNonAnyBlank(T obj) {
		if (NullHelp.isAnyBlank(obj)) throw PRException.of(this);
		return obj;
	}
}
