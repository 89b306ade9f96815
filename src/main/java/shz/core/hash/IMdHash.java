package shz.core.hash;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

/**
 * Unkeyed digest over several input sources. The URL, path and file overloads all end up reading a
 * stream.
 */
public interface IMdHash {

    /**
     * Md散列、返回散列结果字节数组
     *
     * @param bytes 字节
     * @return 散列结果字节数组
     */
    byte[] hash(byte[] bytes);

    /**
     * Md散列、返回散列结果字节数组
     *
     * @param is 字节输入流
     * @return 散列结果字节数组
     */
    byte[] hash(InputStream is);

    /**
     * Md散列、返回散列结果字节数组
     *
     * @param url 统一资源定位地址
     * @return 散列结果字节数组
     */
    byte[] hash(URL url);

    /**
     * Md散列、返回散列结果字节数组
     *
     * @param path 路径
     * @return 散列结果字节数组
     */
    byte[] hash(Path path);

    /**
     * Md散列、返回散列结果字节数组
     *
     * @param file 文件
     * @return 散列结果字节数组
     */
    byte[] hash(File file);

}
