/*
 * Annotation placed on an API request type at runtime, carrying the URL, method and connection
 * settings. It is inherited by subclasses, and its defaults mirror HttpRequestConfig.
 */
package shz.core.net.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * api请求配置, url、method及proxyHost支持${name}及${name:default}表达式
 *
 * @see AbstractApiRequest
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ApiConfig {
    /**
     * The only element without a default, so every use must give a URL.
     */
    String url();

    String method() default "GET";

    /**
     * An empty string is the default, as the annotation cannot hold null.
     */
    String proxyHost() default "";

    int proxyPort() default 0;

    boolean doInput() default true;

    boolean doOutput() default false;

    long ifModifiedSince() default 0L;

    boolean useCaches() default true;

    boolean allowUserInteraction() default false;

    int connectTimeoutMills() default 0;

    int readTimeoutMills() default 0;

    /**
     * 重定向次数, 小于0时由连接自动跟随重定向
     */
    int redirects() default -1;
}
