/*
 * Base class for HTTP API calls in which a subclass's own fields become the request parameters.
 * The connection settings are built once per instance from the subclass's ApiConfig annotation,
 * with ${} expressions resolved through Container. request(data) runs a fixed chain of overridable
 * hooks: dataMap, init, url, before, connect with body, read, after and analysis. The headers map
 * is instance state that is passed to every connect call.
 */
package shz.core.net.api;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shz.core.AccessibleHelp;
import shz.core.Container;
import shz.core.FieldSetter;
import shz.core.PRException;
import shz.core.ToMap;
import shz.core.id.IdHelp;
import shz.core.io.IOHelp;
import shz.core.msg.ServerFailureMsg;
import shz.core.net.HttpClient;
import shz.core.net.HttpHelp;
import shz.core.net.HttpRequestConfig;
import shz.core.reference.LReference;
import shz.core.tag.zxx.ZLTag;
import shz.core.type.TypeHelp;

/**
 * 抽象的api请求
 *
 * @param <D> 请求参数类型
 * @param <R> 响应类型
 */
@SuppressWarnings("unchecked")
public abstract class AbstractApiRequest<D, R> implements ApiRequest<D, R> {
    /**
     * Every framework field carries ApiIgnore so that dataMap, which reflects over all fields of
     * the runtime class, never sends it as a parameter.
     */
    @ApiIgnore
    protected static final Logger log = LoggerFactory.getLogger(AbstractApiRequest.class);

    static {
        // Runs once when the class is loaded, so it takes effect before any instance's getConfig
        // resolves expressions through Container.
        Container.setLoadContainer(false);
    }

    /**
     * Resolves the concrete type bound to R by walking from the runtime subclass up to this class.
     */
    @ApiIgnore
    protected final Type rType = TypeHelp.getParameterized(getClass(), AbstractApiRequest.class, "R");
    /**
     * Built during field initialization, so it runs before the subclass constructor body; an
     * overridden sslContext() therefore sees subclass fields still unassigned.
     */
    @ApiIgnore
    protected final ApiRequestConfig config = getConfig();
    @ApiIgnore
    protected final Map<String, String> headers = new HashMap<>();

    protected AbstractApiRequest() {
    }

    private ApiRequestConfig getConfig() {
        Class<?> cls = getClass();
        // The annotation is looked up on the runtime subclass, and the class name goes into the
        // failure message when it is missing.
        ApiConfig apiConfig = cls.getAnnotation(ApiConfig.class);
        ServerFailureMsg.requireNonNull(apiConfig, "API请求类:%s缺少ApiConfig注解", cls);
        ApiRequestConfig config = new ApiRequestConfig();
        config.url = Container.getExprProperty(apiConfig.url());
        config.method = Container.getExprProperty(apiConfig.method());
        HttpRequestConfig connConfig = new HttpRequestConfig();
        config.connConfig = connConfig;
        connConfig.setProxyHost(Container.getExprProperty(apiConfig.proxyHost()));
        connConfig.setProxyPort(apiConfig.proxyPort());
        connConfig.setSslContext(sslContext());
        connConfig.setDoInput(apiConfig.doInput());
        connConfig.setDoOutput(apiConfig.doOutput());
        connConfig.setIfModifiedSince(apiConfig.ifModifiedSince());
        connConfig.setUseCaches(apiConfig.useCaches());
        connConfig.setAllowUserInteraction(apiConfig.allowUserInteraction());
        connConfig.setConnectTimeoutMills(apiConfig.connectTimeoutMills());
        connConfig.setReadTimeoutMills(apiConfig.readTimeoutMills());
        connConfig.setRedirects(apiConfig.redirects());
        return config;
    }

    @Override
    public final R request(D data) {
        // The map is built before init, so init can add, replace or remove entries before url and
        // body are derived from it.
        Map<String, Object> dataMap = dataMap();
        init(data, dataMap);

        String url = url(dataMap);
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            throw PRException.of(e);
        }

        // The same uid is passed to before and after, which lets the request log line be paired
        // with its response log line.
        String uid = IdHelp.nanoId();
        before(uid, url, dataMap);
        // The read callback cannot assign a local variable from inside the lambda, so the response
        // text is carried out through this reference.
        LReference<String> responseRef = new LReference<>();
        HttpClient.connect(u, config.method, headers, body(dataMap), config.connConfig, (charset, is) -> responseRef.set(read(charset, is)));
        String response = responseRef.get();
        after(uid, url, response);
        return analysis(response);
    }

    /**
     * 将当前实例的非忽略的属性转换为dataMap
     *
     * @return 数据映射
     */
    protected Map<String, Object> dataMap() {
        // Only fields of the runtime subclass without ApiIgnore are collected.
        List<Field> fields = AccessibleHelp.fields(getClass(), f -> !f.isAnnotationPresent(ApiIgnore.class));
        if (fields.isEmpty()) {
            return new HashMap<>();
        }

        Map<String, Object> dataMap = ToMap.get(fields.size()).build();
        for (Field field : fields) {
            String name = field.getName();
            Object obj = AccessibleHelp.getField(field, this);
            // The ApiValue default applies only when the field is null; its expression is resolved
            // and then parsed to the field's declared type.
            if (obj == null) {
                ApiValue apiValue = field.getAnnotation(ApiValue.class);
                if (apiValue != null) {
                    String value = apiValue.value();
                    obj = FieldSetter.parse(Container.getExprProperty(value), field.getType());
                }
            }

            ZLTag<String> key = nameFilter(name, obj);
            // A null result or a set tag drops the field. The name filter runs first, so the value
            // filter never sees a field the name filter has dropped.
            if (key == null || key.tag) {
                continue;
            }

            ZLTag<Object> value = valueFilter(name, obj);
            if (value == null || value.tag) {
                continue;
            }

            dataMap.put(key.data, value.data);
        }

        return dataMap;
    }

    /**
     * 字段名过滤
     *
     * @param name  字段名
     * @param value 字段值
     * @return <code>null</code>:忽略该字段
     * @see #valueFilter
     */
    protected ZLTag<String> nameFilter(String name, Object value) {
        return new ZLTag<>(false, name);
    }

    /**
     * 字段值过滤
     *
     * @param name  字段名
     * @param value 字段值
     * @return <code>null</code>:忽略该字段
     * @see #nameFilter
     */
    protected ZLTag<Object> valueFilter(String name, Object value) {
        // Tags null values as dropped; for example, a field page left null and without ApiValue is
        // not sent at all.
        return new ZLTag<>(value == null, value);
    }

    /**
     * 初始化{@code data}和{@code dataMap}
     * <p>
     * 在初始化之后执行{@link #url(Map)}、{@link #before(String, String, Map)}、{@link  #body(Map)}
     *
     * @param data    请求参数
     * @param dataMap 数据映射
     */
    protected void init(D data, Map<String, Object> dataMap) {
    }

    /**
     * 获取请求链接
     * <p>
     * 在初始化后执行{@link #before(String, String, Map)}、{@link  #body(Map)}
     *
     * @param dataMap 数据映射
     * @return 链接
     */
    protected String url(Map<String, Object> dataMap) {
        // Methods starting with "P" (POST, PUT, PATCH) keep the bare URL. Every other method gets
        // dataMap appended to the URL by jointUrl.
        if (config.getMethod().startsWith("P")) {
            return config.url;
        }
        return HttpHelp.jointUrl(config.url, dataMap);
    }

    /**
     * ssl协议处理
     *
     * @return <code>null</code>:不进行ssl
     */
    protected SSLContext sslContext() {
        return null;
    }

    /**
     * 请求发送前
     * <p>
     * 在获取请求链接后，发送请求前执行
     *
     * @param uid     请求uid
     * @param url     请求链接
     * @param dataMap 请求参数
     */
    protected void before(String uid, String url, Map<String, Object> dataMap) {
        log.info("请求,uid:{},url:{},dataMap:{}", uid, url, dataMap);
    }

    /**
     * 获取请求体
     * <p>
     * 在请求之前，获取请求体后执行{@link #read(Charset, InputStream)}
     *
     * @param dataMap 请求参数
     * @return 请求体。<code>null</code>:未(无需)实现
     */
    protected byte[] body(Map<String, Object> dataMap) {
        return null;
    }

    /**
     * 读取响应结果
     * <p>
     * 响应后执行{@link #after(String, String, String)}
     *
     * @param charset 字符集
     * @param is      响应流
     * @return 响应结果
     */
    protected String read(Charset charset, InputStream is) {
        // Reads the whole stream as text, using the charset that HttpClient passes to the
        // callback.
        return IOHelp.read(IOHelp.newBufferedReader(is, charset));
    }

    /**
     * 请求发送后
     * <p>
     * 响应后执行{@link #analysis(String)}
     *
     * @param uid      请求uid
     * @param url      请求链接
     * @param response 响应结果
     */
    protected void after(String uid, String url, String response) {
        log.info("响应,uid:{},url:{},response:{}", uid, url, response);
    }

    /**
     * 解析响应结果
     *
     * @param response 响应结果
     * @return 解析结果
     */
    protected abstract R analysis(String response);
}
