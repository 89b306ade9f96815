/*
 * Fixed 2xx success codes with descriptions; each constant inherits isOk() true from SuccessMsg
 * and reports its own code.
 */
package shz.core.msg;

/**
 * 成功状态码
 */
public enum Success implements SuccessMsg {

	/**
	 * 请求成功
	 */
	OK(200, "请求成功"),
	/**
	 * 已创建
	 */
	CREATED(201, "已创建"),
	/**
	 * 已接受
	 */
	ACCEPTED(202, "已接受"),
	/**
	 * 非官方信息
	 */
	NOT_AUTHORITATIVE(203, "非官方信息"),
	/**
	 * 无内容
	 */
	NO_CONTENT(204, "无内容"),
	/**
	 * 重置内容
	 */
	RESET(205, "重置内容"),
	/**
	 * 局部内容
	 */
	PARTIAL(206, "局部内容"),
	/**
	 * XML消息
	 */
	MULTI_STATUS(207, "XML消息"),
	;

	private final int code;
	private final String msg;

	Success(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Overrides the default 200, so NO_CONTENT reports 204; only OK matches the default.
	 */
	@Override
	public int code() {
		return code;
	}

	@Override
	public String msg() {
		return msg;
	}
}
