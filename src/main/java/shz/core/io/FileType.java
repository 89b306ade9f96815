/*
 * Maps the leading bytes of a file, written as lowercase hex digits, to comma-separated file
 * extensions. A static initializer fills a trie from the resource /file-type.csv, or from the file
 * named by the system property shz.core.io.FileType. The table is therefore fixed once the class
 * is loaded. Lookups either use a hex string as an exact key or read up to 16 bytes from a stream
 * and take the longest stored prefix. The list and single-value forms split that comma string.
 */
package shz.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import shz.core.NullHelp;
import shz.core.ToSet;
import shz.core.ToString;
import shz.core.constant.ArrayConstant;
import shz.core.st.triest.LTrieST;
import shz.core.structure.CharIndex;

/**
 * 文件类型判断 <br>
 * 通过文件头前16进制判断文件类型<br>
 * <p>自定规则:</p>
 * <pre>
 *     可通过启动参数: {@code shz.core.io.FileType=[文件路径]} 生成自定类型
 *     文件类型模版:
 *      {文件头16进制}|{文件类型以,为分割}
 * </pre>
 *
 */
public final class FileType {

    /**
     * Only static members; throwing stops instantiation even by reflection.
     */
    private FileType() {
        throw new IllegalStateException();
    }

    /**
     * 缓存
     */
    private static final LTrieST<String> cache = new LTrieST<>(ArrayConstant.CHAR_ARRAY_16);

    static {
        // The property key is the class's full name; a blank or absent value falls back to the
        // bundled resource, and either source is read once, each line passed to put.
        String filename = System.getProperty(FileType.class.getName());
        if (NullHelp.isBlank(filename)) {
            IOHelp.read(IOHelp.newBufferedReader(
                    FileType.class.getResourceAsStream("/file-type.csv")), (Consumer<String>) FileType::put
            );
        } else {
            IOHelp.read(IOHelp.newBufferedReader(Paths.get(filename)), (Consumer<String>) FileType::put);
        }
    }

    /**
     * Parses one "hex|ext,ext" line; lines without exactly one '|' or whose header fails the
     * CharIndex.C16 check are skipped silently.
     */
    private static void put(String line) {
        if (NullHelp.isBlank(line)) return;
        String[] arr = line.trim().split("\\|");
        if (arr.length != 2) return;
        // Keys are lowercased so lookups, which also lowercase, match whatever case the table
        // used.
        char[] chars = arr[0].trim().toLowerCase().toCharArray();
        if (CharIndex.C16.nonContainsAll(chars)) return;
        String s = cache.get(chars);
        String[] extArr = arr[1].trim().split(",");

        // A header listed on several lines accumulates extensions: ab|x then ab|y,x leaves one
        // entry holding x and y, each name kept once.
        Set<String> set = s == null ? ToSet.get(extArr.length).build() : ToSet.asSet(s.split(","));
        for (String ext : extArr) {
            set.add(ext.trim());
        }
        cache.put(chars, ToString.joining(set, ","));
    }

    /**
     * 获取文件省略格式（省略点）
     *
     * @param hexStr 文件头16进制
     * @return 对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空字符串!
     */
    public static String getExt(String hexStr) {
        if (NullHelp.isBlank(hexStr)) return "";

        // Exact-key lookup: unlike the stream form, a longer hex string does not fall back to a
        // shorter stored header.
        String ext = cache.get(hexStr.toLowerCase().toCharArray());
        return ext == null ? "" : ext;
    }

    /**
     * 获取文件省略格式（省略点）
     *
     * @param is 文件流
     * @return 对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空字符串!
     */
    public static String getExt(InputStream is) {
        if (is == null) return "";
        // mark/reset is needed to give the peeked bytes back, so a stream without mark support is
        // wrapped first.
        if (!is.markSupported()) {
            is = IOHelp.newBufferedInputStream(is);
        }
        int limit = 16;
        /* 每字节对应2个16进制字符 */
        is.mark(limit);
        char[] chars = new char[limit * 2];
        int i = 0;
        {
            try {
                // Each byte becomes two hex chars, with a single digit padded by '0', so byte 10
                // is written "0a"; i ends at twice the number of bytes read, which is fewer at end
                // of stream.
                for (; i < chars.length; i += 2) {
                    int c = is.read();
                    if (c == -1) break;
                    String hex = Integer.toHexString(c & 0xFF);
                    if (hex.length() == 1) {
                        chars[i] = '0';
                        chars[i + 1] = hex.charAt(0);
                    } else {
                        chars[i] = hex.charAt(0);
                        chars[i + 1] = hex.charAt(1);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    // Reset runs even after an error, rewinding the stream so the caller can read
                    // the content from the start; a failed reset is ignored.
                    is.reset();
                } catch (IOException ignore) {
                }
            }
        }
        /** 匹配文件最大文件头类型 **/
        for (; i > 0; i -= 2) {
            String ext = cache.get(chars, i);
            if (ext != null) {
                return ext;
            }
        }

        return "";
    }

    /**
     * 获取文件所有对应省略格式（省略点）
     *
     * @param hexStr 文件头16进制
     * @return 文件所有对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空列表!
     */
    public static List<String> getMultiExt(String hexStr) {
        return getMulti(getExt(hexStr));
    }

    private static List<String> getMulti(String ext) {
        if (NullHelp.isEmpty(ext)) return Collections.emptyList();
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return ext.indexOf(',') == -1 ? Collections.singletonList(ext) : Arrays.asList(ext.split(","));
    }

    /**
     * 获取文件所有对应省略格式（省略点）
     *
     * @param is 文件流
     * @return 文件所有对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空列表!
     */
    public static List<String> getMultiExt(InputStream is) {
        return getMulti(getExt(is));
    }

    /**
     * 获取文件对应省略格式（省略点）
     *
     * @param hexStr 文件头16进制
     * @return 对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空字符串!
     */
    public static String getOneExt(String hexStr) {
        List<String> multiExt = getMultiExt(hexStr);
        // The first extension in the stored comma order, or empty when the header is unknown.
        return multiExt.isEmpty() ? "" : multiExt.get(0);
    }

    /**
     * 获取文件对应省略格式（省略点）
     *
     * @param is 文件流
     * @return 对应省略格式（省略点）. ex: ppt, jpg. 无效则返回空字符串!
     */
    public static String getOneExt(InputStream is) {
        List<String> multiExt = getMultiExt(is);
        return multiExt.isEmpty() ? "" : multiExt.get(0);
    }
}
