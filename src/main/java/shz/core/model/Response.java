package shz.core.model;

import java.io.Serializable;
import java.util.function.Function;

import shz.core.PRException;
import shz.core.msg.FailureMsg;
import shz.core.msg.Message;
import shz.core.msg.ServerFailure;
import shz.core.msg.Success;
import shz.core.msg.SuccessMsg;

/**
 * 响应
 *
 * @param <T> 载荷类型
 * @see Serializable
 */
public class Response<T> implements Serializable {
    private static final long serialVersionUID = 4985263968380752221L;

    /**
     * 响应码
     */
    private int code;
    /**
     * 响应消息
     */
    private String msg;
    /**
     * 载荷
     */
    private T payload;

    /**
     * 实例化
     *
     * @param code    响应码
     * @param msg     消息
     * @param payload 载荷
     * @see Response
     * @see #Response(Message, Object)
     * @see #Response(Message)
     * @see #Response(int, String)
     */
    public Response(final int code, final String msg, final T payload) {
        this.code = code;
        this.msg = msg;
        this.payload = payload;
    }

    /**
     * 实例化
     *
     * @param code 响应码
     * @param msg  消息
     * @see Response
     * @see #Response(Message, Object)
     * @see #Response(Message)
     * @see Response#Response(int, String, Object)
     */
    public Response(final int code, final String msg) {
        this(code, msg, null);
    }

    /**
     * 实例化
     *
     * @param message 消息
     * @param payload 载荷
     * @see Response
     * @see Response#Response(int, String)
     * @see Response#Response(int, String, Object)
     * @see Response#Response(Message)
     */
    public Response(final Message message, final T payload) {
        this(message.code(), message.msg(), payload);
    }

    /**
     * 实例化
     *
     * @param message 消息
     * @see Response
     * @see Response#Response(int, String)
     * @see Response#Response(int, String, Object)
     * @see #Response(Message, Object)
     */
    public Response(final Message message) {
        this(message.code(), message.msg(), null);
    }

    /**
     * 实例化
     *
     * @see Response#Response(int, String)
     * @see Response#Response(int, String, Object)
     * @see #Response(Message, Object)
     * @see #Response(Message)
     * @see #ok()
     * @see #ok(Object)
     * @see #ok(SuccessMsg)
     * @see #ok(SuccessMsg, Object)
     */
    public Response() {
        this(Success.OK, null);
    }

    /**
     * code是否为 Success.OK.code()
     *
     * @return boolean
     */
    public boolean isOk() {
        return code == Success.OK.code();
    }

    /**
     * 要求code为 Success.OK.code()
     */
    public void requireOk() {
        if (!isOk()) {
            throw PRException.of(FailureMsg.fail(getCode(), getMsg()));
        }
    }

    /**
     * 实例化一个成功的响应
     *
     * @param message 消息
     * @param payload 载荷
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#ok()
     * @see Response#ok(Object)
     * @see Response#ok(SuccessMsg)
     */
    public static <T> Response<T> ok(final SuccessMsg message, final T payload) {
        if (message == null) {
            return new Response<>(Success.OK, payload);
        }
        return new Response<>(Success.OK.code(), message.msg(), payload);
    }

    /**
     * 实例化一个成功的响应
     *
     * @param message 消息
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#ok()
     * @see Response#ok(Object)
     * @see Response#ok(SuccessMsg, Object)
     */
    public static <T> Response<T> ok(final SuccessMsg message) {
        return ok(message, null);
    }

    /**
     * 实例化一个成功的响应
     *
     * @param payload 载荷
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#ok()
     * @see Response#ok(SuccessMsg, Object)
     * @see Response#ok(SuccessMsg)
     */
    public static <T> Response<T> ok(final T payload) {
        return ok(null, payload);
    }

    /**
     * 实例化一个成功的响应
     *
     * @param <T> 载荷类型
     * @return Response
     * @see Response
     * @see Response#ok(SuccessMsg, Object)
     * @see Response#ok(SuccessMsg)
     * @see Response#ok(Object)
     */
    public static <T> Response<T> ok() {
        return ok(null, null);
    }

    /**
     * 实例化一个失败的响应
     *
     * @param message 消息
     * @param payload 载荷
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#fail()
     * @see Response#fail(Object)
     * @see Response#fail(FailureMsg)
     */
    public static <T> Response<T> fail(final FailureMsg message, final T payload) {
        if (message == null) {
            return new Response<>(ServerFailure.INTERNAL_ERROR, payload);
        }
        return new Response<>(message.code(), message.msg(), payload);
    }

    /**
     * 实例化一个失败的响应
     *
     * @param message 消息
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#fail()
     * @see Response#fail(Object)
     * @see Response#fail(FailureMsg, Object)
     */
    public static <T> Response<T> fail(final FailureMsg message) {
        return fail(message, null);
    }

    /**
     * 实例化一个失败的响应
     *
     * @param payload 载荷
     * @param <T>     载荷类型
     * @return Response
     * @see Response
     * @see Response#fail()
     * @see Response#fail(FailureMsg, Object)
     * @see Response#fail(FailureMsg)
     */
    public static <T> Response<T> fail(final T payload) {
        return fail(null, payload);
    }

    /**
     * 实例化一个失败的响应
     *
     * @param <T> 载荷类型
     * @return Response
     * @see Response
     * @see Response#fail(FailureMsg, Object)
     * @see Response#fail(FailureMsg)
     * @see Response#fail(Object)
     */
    public static <T> Response<T> fail() {
        return fail(null, null);
    }

    /**
     * 替换载荷，code、msg使用响应
     *
     * @param response 响应
     * @param payload  载荷
     * @param <T>      载荷类型
     * @return Response
     * @see Response
     */
    public static <T> Response<T> of(final Response<?> response, final T payload) {
        return response == null ? fail() : new Response<>(response.code, response.msg, payload);
    }

    /**
     * 转换载荷，如果响应或转换器为空，将返回 {@link Response#fail()}
     *
     * @param response 响应
     * @param mapper   载荷转换器
     * @param <T>      转换后的载荷类型
     * @param <D>      转换前的载荷类型
     * @return 载荷转换后的响应
     * @see Response
     */
    public static <T, D> Response<T> of(final Response<? extends D> response, final Function<? super D, ? extends T> mapper) {
        if (response == null || mapper == null) {
            return fail();
        }
        final T payload = mapper.apply(response.payload);
        return new Response<>(response.code, response.msg, payload);
    }

    /**
     * 将 boolean 转换为响应
     *
     * @param bool 值
     * @param <T>  载荷类型
     * @return 响应
     */
    public static <T> Response<T> of(final boolean bool) {
        return bool ? ok() : fail();
    }

    /**
     * 获取响应码
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置响应码
     *
     * @param code code
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 获取消息内容
     *
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置消息内容
     *
     * @param msg msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 获取载荷
     *
     * @return 载荷
     */
    public T getPayload() {
        return payload;
    }

    /**
     * 设置载荷
     *
     * @param payload 载荷
     */
    public void setPayload(T payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", payload=" + payload +
                '}';
    }
}
