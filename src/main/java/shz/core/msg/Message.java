package shz.core.msg;

import java.io.Serializable;

/**
 * 消息
 */
public interface Message extends Serializable {

	/**
	 * 是否成功
	 */
	boolean isOk();

	/**
	 * 状态码
	 */
	int code();

	/**
	 * 描述
	 */
	String msg();
}
