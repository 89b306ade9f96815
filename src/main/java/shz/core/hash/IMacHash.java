package shz.core.hash;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

/**
 * Keyed hash over several input sources. Every overload takes the raw key bytes, and each input
 * source ends up as a byte array or stream.
 */
public interface IMacHash {

    /**
     * Mac散列、返回散列结果字节数组
     *
     * @param bytes 字节
     * @param key   密钥
     * @return 散列结果字节数组
     */
    byte[] hash(byte[] bytes, byte[] key);

    /**
     * Mac散列、返回散列结果字节数组
     *
     * @param is  字节输入流
     * @param key 密钥
     * @return 散列结果字节数组
     */
    byte[] hash(InputStream is, byte[] key);

    /**
     * Mac散列、返回散列结果字节数组
     *
     * @param url 统一资源定位地址
     * @param key 密钥
     * @return 散列结果字节数组
     */
    byte[] hash(URL url, byte[] key);

    /**
     * Mac散列、返回散列结果字节数组
     *
     * @param path 路径
     * @param key  密钥
     * @return 散列结果字节数组
     */
    byte[] hash(Path path, byte[] key);

    /**
     * Mac散列、返回散列结果字节数组
     *
     * @param file 文件
     * @param key  密钥
     * @return 散列结果字节数组
     */
    byte[] hash(File file, byte[] key);

}
