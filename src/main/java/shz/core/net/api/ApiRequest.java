package shz.core.net.api;

/**
 * api请求
 *
 * @param <D> 请求参数类型
 * @param <R> 响应类型
 * @see AbstractApiRequest
 */
@SuppressWarnings("all")
public interface ApiRequest<D, R> {
    /**
     * 请求数据
     *
     * @param data 请求数据
     * @return 请求结果
     */
    R request(D data);

    /**
     * 请求并获取请求结果
     *
     * @return 请求结果
     * @see #request(Object)
     */
    default R request() {
        // Passes null as data, so init must accept null.
        return request(null);
    }
}
