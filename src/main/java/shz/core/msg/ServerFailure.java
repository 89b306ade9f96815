/*
 * Lists server-side failure statuses, each with an HTTP 5xx code and a message, which code() and
 * msg() expose through ServerFailureMsg.
 */
package shz.core.msg;

/**
 * 服务端错误状态码
 */
public enum ServerFailure implements ServerFailureMsg {

	/**
	 * 服务器内部错误
	 */
	INTERNAL_ERROR(500, "服务器内部错误"),
	/**
	 * 功能未实现
	 */
	NOT_IMPLEMENTED(501, "功能未实现"),
	/**
	 * 错误网关
	 */
	BAD_GATEWAY(502, "错误网关"),
	/**
	 * 服务不可用
	 */
	UNAVAILABLE(503, "服务不可用"),
	/**
	 * 网关超时
	 */
	GATEWAY_TIMEOUT(504, "网关超时"),
	/**
	 * HTTP版本不支持
	 */
	VERSION_NOT_SUPPORTED(505, "HTTP版本不支持"),
	/**
	 * The lone semicolon ends the constant list, so new constants can be added above it with a
	 * trailing comma.
	 */
	;

	private final int code;
	private final String msg;

	ServerFailure(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public int code() {
		return code;
	}

	@Override
	public String msg() {
		return msg;
	}
}
