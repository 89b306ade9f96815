package shz.core.msg;

/**
 * 成功信息
 */
@FunctionalInterface
public interface SuccessMsg extends Message {

	@Override
	default boolean isOk() {
		return true;
	}

	@Override
	default int code() {
		return 200;
	}

	/**
	 * 快捷的生成成功信息
	 * @param msg 成功信息
	 * @return 成功消息
	 */
	static SuccessMsg ok(String msg) {
		// The lambda supplies only msg(), so it reports code 200 and isOk() true.
		return () -> msg;
	}
}
