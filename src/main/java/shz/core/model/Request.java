package shz.core.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.cl.ClassLoaderHelp;
import shz.core.id.IdPayload;
import shz.core.msg.ClientFailureMsg;
import shz.core.msg.FailureMsg;

/**
 * 请求
 *
 * @param <ID> ID类型
 * @param <T>  载荷类型
 * @see Serializable
 */
public class Request<ID, T> implements Serializable {
    private static final long serialVersionUID = 1334707764364480223L;

    /**
     * 请求id
     */
    private ID id;

    /**
     * 客户端版本号
     */
    private String version;

    /**
     * 请求载体
     */
    private T payload;

    /**
     * 创建请求时的时间戳，单位为ms
     */
    private long timestamp;

    /**
     * 实例化请求
     *
     * @param id      请求id
     * @param version 客户端版本
     * @param payload 载荷
     * @param <ID>    请求id类型
     * @param <T>     载荷类型
     * @return {@link Request}
     * @see Request
     * @see #of(Object, Object)
     * @see #of(Object)
     * @see #of(Request, Object)
     * @see #of(Request)
     */
    public static <ID, T> Request<ID, T> of(final ID id, final String version, final T payload) {
        final Request<ID, T> request = new Request<>();
        request.id = id;
        request.version = version;
        request.payload = payload;
        request.timestamp = System.currentTimeMillis();
        return request;
    }

    /**
     * 实例化请求
     *
     * @param id      请求id
     * @param payload 载荷
     * @param <ID>    请求id类型
     * @param <T>     载荷类型
     * @return Request
     * @see Request
     * @see #of(Object, String, Object)
     * @see #of(Object)
     * @see #of(Request, Object)
     * @see #of(Request)
     */
    public static <ID, T> Request<ID, T> of(final ID id, final T payload) {
        return of(id, "", payload);
    }

    /**
     * 实例化请求
     *
     * @param payload 载荷
     * @param <ID>    请求id类型
     * @param <T>     载荷类型
     * @return Request
     * @see Request
     * @see #of(Object, String, Object)
     * @see #of(Object, Object)
     * @see #of(Request, Object)
     * @see #of(Request)
     */
    public static <ID, T> Request<ID, T> of(final T payload) {
        return of(null, "", payload);
    }

    /**
     * 实例化请求
     *
     * @param request 原请求，用于取请求id、客户端版本号
     * @param payload 载荷
     * @param <ID>    请求id类型
     * @param <T>     载荷类型
     * @return Request
     * @see Request
     * @see #of(Object, String, Object)
     * @see #of(Object, Object)
     * @see #of(Object)
     * @see #of(Request)
     */
    public static <ID, T> Request<ID, T> of(final Request<ID, ?> request, final T payload) {
        return request == null ? of(payload) : of(request.id, request.version, payload);
    }

    /**
     * 实例化请求
     *
     * @param request 原请求，用于取请求id、客户端版本号
     * @param <ID>    请求id类型
     * @return Request
     * @see Request
     * @see #of(Object, String, Object)
     * @see #of(Object, Object)
     * @see #of(Object)
     * @see #of(Request, Object)
     */
    public static <ID, T> Request<ID, T> of(final Request<ID, ?> request) {
        return of(request, null);
    }

    /**
     * 获取请求id
     *
     * @return id
     */
    public ID getId() {
        return id;
    }

    /**
     * 设置请求id
     *
     * @param id id
     */
    public void setId(ID id) {
        this.id = id;
    }

    /**
     * 获取客户端版本号
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置客户端版本号
     *
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取请求载体
     *
     * @return payload
     */
    public T getPayload() {
        return payload;
    }

    /**
     * 设置请求载体
     *
     * @param payload 载荷
     */
    public void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * 获取时间戳，单位为ms
     *
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置时间戳，单位为ms
     *
     * @param timestamp ms
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", version='" + version + '\'' +
                ", payload=" + payload +
                ", timestamp=" + timestamp +
                '}';
    }

    private static final Logger log = LoggerFactory.getLogger(Request.class);

    /**
     * 调用， 载荷type类型应为 RpcPayload
     *
     * @param beanFunc 实例函数
     * @param <R>      载荷类型
     * @return {@link Response}
     * @see IdPayload
     */
    @SuppressWarnings("unchecked")
    public final <R> Response<IdPayload<ID, R>> invoke(final Function<Class<?>, Object> beanFunc) {
        if (NullHelp.isBlank(id)) {
            return Response.fail(ClientFailureMsg.fail("缺少id"));
        }
        final IdPayload<ID, R> idPayload = IdPayload.of(id);
        if (!(payload instanceof RpcPayload)) {
            return Response.fail(ClientFailureMsg.fail("非法调用"), idPayload);
        }
        final RpcPayload rpcPayload = (RpcPayload) payload;
        if (NullHelp.isBlank(rpcPayload.getClassName()) || NullHelp.isBlank(rpcPayload.getMethodName())) {
            return Response.fail(ClientFailureMsg.fail("缺少类信息"), idPayload);
        }
        Object receiver = null;
        if (beanFunc != null) {
            try {
                receiver = beanFunc.apply(ClassLoaderHelp.load(rpcPayload.getClassName()));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return Response.fail(FailureMsg.fail(e), idPayload);
            }
        }
        if (receiver == null) {
            return Response.fail(ClientFailureMsg.fail("缺少实例"), idPayload);
        }
        final Object invoke;
        try {
            Class<?>[] ptypes = Arrays.stream(rpcPayload.getParamTypes()).map(ClassLoaderHelp::load).toArray(Class<?>[]::new);
            Method method = AccessibleHelp.getMethod(receiver.getClass(), rpcPayload.getMethodName(), ptypes);
            if (method == null) throw new NoSuchMethodException(rpcPayload.getClassName() + '.' + rpcPayload.getMethodName());
            method.setAccessible(true);
            invoke = method.invoke(receiver, rpcPayload.getArgs());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return Response.fail(FailureMsg.fail(e), idPayload);
        }
        if (invoke == null) {
            return Response.ok(idPayload);
        } else if (invoke instanceof Response) {
            Response<?> response = (Response<?>) invoke;
            return Response.of(response, IdPayload.of(id, (R) response.getPayload()));
        }
        return Response.ok(IdPayload.of(id, (R) invoke));
    }

    /**
     * 调用，自行实例化实例对象
     *
     * @param <R> 载荷类型
     * @return {@link Response}
     * @see IdPayload
     * @see Request#invoke(Function)
     */
    public final <R> Response<IdPayload<ID, R>> invoke() {
        return invoke(AccessibleHelp::newInstance);
    }
}
