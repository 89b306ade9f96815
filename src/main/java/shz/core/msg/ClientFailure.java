/*
 * Fixed client-error codes, each pairing an HTTP-style 4xx number with a Chinese description;
 * because the enum implements ClientFailureMsg, every constant reports isOk() false and can call
 * the inherited requireNon… checks, which throw a PRException carrying that constant.
 */
package shz.core.msg;

/**
 * 客户端错误状态码
 */
public enum ClientFailure implements ClientFailureMsg {

	/**
	 * 错误请求
	 */
	BAD_REQUEST(400, "错误请求"),
	/**
	 * 身份未认证
	 */
	UNAUTHORIZED(401, "身份未认证"),
	/**
	 * 保留
	 */
	PAYMENT_REQUIRED(402, "保留"),
	/**
	 * 未授权
	 */
	FORBIDDEN(403, "未授权"),
	/**
	 * 未找到
	 */
	NOT_FOUND(404, "未找到"),
	/**
	 * 方法未允许
	 */
	BAD_METHOD(405, "方法未允许"),
	/**
	 * 无法访问
	 */
	NOT_ACCEPTABLE(406, "无法访问"),
	/**
	 * 代理服务器认证要求
	 */
	PROXY_AUTH(407, "代理服务器认证要求"),
	/**
	 * 请求超时
	 */
	CLIENT_TIMEOUT(408, "请求超时"),
	/**
	 * 请求冲突
	 */
	CONFLICT(409, "请求冲突"),
	/**
	 * 资源已经不存在
	 */
	GONE(410, "资源已经不存在"),
	/**
	 * 缺少Content-Length
	 */
	LENGTH_REQUIRED(411, "缺少Content-Length"),
	/**
	 * 请求信息先决条件错误
	 */
	PRECON_FAILED(412, "请求信息先决条件错误"),
	/**
	 * 请求实体过大
	 */
	ENTITY_TOO_LARGE(413, "请求实体过大"),
	/**
	 * 请求URI过长
	 */
	REQ_TOO_LONG(414, "请求URI过长"),
	/**
	 * 不支持的媒体格式
	 */
	UNSUPPORTED_TYPE(415, "不支持的媒体格式"),
	/**
	 * 请求范围无法满足
	 */
	RANG_NOT_SATISFIABLE(416, "请求范围无法满足"),
	/**
	 * 期望失败
	 */
	EXPECTATION_FAILED(417, "期望失败"),
	/**
	 * 连接数过多
	 */
	TOO_MANY_CONNECTIONS(421, "连接数过多"),
	/**
	 * 语义错误
	 */
	UNPROCESSABLE_ENTITY(422, "语义错误"),
	/**
	 * 当前资源被锁定
	 */
	LOCKED(423, "当前资源被锁定"),
	/**
	 * 请求失败
	 */
	FAILED_DEPENDENCY(424, "请求失败"),
	/**
	 * 客户端应当切换到TLS/1.0
	 */
	UPGRADE_REQUIRED(426, "客户端应当切换到TLS/1.0"),
	/**
	 * 请求频繁,请稍后再试
	 */
	TOO_MANY_REQUESTS(429, "请求频繁,请稍后再试"),
	/**
	 * 进行重试
	 */
	RETRY_WITH(449, "进行重试"),

	/**
	 * The lone semicolon closes the constant list and is required because fields and a constructor
	 * follow.
	 */
	;

	/**
	 * Per-constant code that overrides the interface default of 400, so NOT_FOUND reports 404
	 * rather than 400.
	 */
	private final int code;
	private final String msg;

	ClientFailure(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Returns the stored number, not 400; only BAD_REQUEST happens to match the default.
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
