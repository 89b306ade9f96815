/*
 * Static HTTP helpers: appending query parameters to a URL, collapsing repeated slashes after the
 * scheme, building a TLS SSLContext whose trust manager checks server chains against given
 * certificates, and installing a process-wide CookieManager. The SSLContext is meant for
 * HttpRequestConfig, where HttpClient.connect skips a null one.
 */
package shz.core.net;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import shz.core.Coder;
import shz.core.NullHelp;

/**
 * Http辅助
 *
 * @see URL
 * @see HttpURLConnection
 * @see SSLContext
 */
public final class HttpHelp {

    private HttpHelp() {
        throw new IllegalStateException();
    }

    /**
     * 拼接Url
     */
    public static String jointUrl(String url, Map<String, ?> params) {
        if (NullHelp.isEmpty(params)) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url)
                .append(url.contains("?") ? '&' : '?');
        params.forEach((k, v) -> sb.append(Coder.urlEncode(k))
                .append('=')
                .append(Coder.urlEncode(String.valueOf(v)))
                .append('&'));
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * 格式化 URL
     */
    public static String formatUrl(String url) {
        int idx = url.indexOf("://");
        return url.substring(0, idx + 3) + url.substring(idx + 3)
                .replaceAll("/{2,}", "/");
    }

    private static final class SSL509TrustManager implements X509TrustManager {
        final Certificate[] certificates;

        SSL509TrustManager(Certificate[] certificates) {
            this.certificates = certificates;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Every certificate in the chain must be currently valid and signed by the key of one of
            // the given certificates.
            chain:
            for (X509Certificate cert : chain) {
                // An expired or not-yet-valid certificate fails at once; otherwise the first given
                // certificate whose key verifies it moves on to the next chain entry.
                cert.checkValidity();

                // Only the last verification failure is kept as the cause; with no certificates
                // given, cause stays null and the first chain entry is rejected.
                Exception cause = null;
                for (Certificate certificate : certificates) {
                    try {
                        cert.verify(certificate.getPublicKey());
                        continue chain;
                    } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                        cause = e;
                    }
                }
                throw new CertificateException(cause == null ? null : cause.getMessage(), cause);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * @param certificates CA 证书
     */
    public static SSLContext getDefaultSSLContext(Certificate... certificates) {
        SSLContext context;

        try {
            context = SSLContext.getInstance("TLS");
            // Only the trust manager above is supplied; a missing TLS algorithm or an init failure
            // returns null instead of throwing.
            context.init(null, new SSL509TrustManager[]{new SSL509TrustManager(certificates)}, null);

            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
            return null;
        }
    }

    /**
     * 设置默认的 CookieManager
     */
    public static void setDefaultCookieHandler(CookieStore store, CookiePolicyEnum cookiePolicy) {
        // Replaces the JVM-wide default CookieHandler for all later connections; CookiePolicyEnum
        // fits here because it implements CookiePolicy.
        CookieHandler.setDefault(new CookieManager(store, cookiePolicy));
    }
}
