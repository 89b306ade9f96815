/*
 * Converts a BigMapConfig to and from two space-separated strings, one of keys and one of values,
 * with each number written by StringDigit.DIGIT_ALPHABET, so an entity can keep the config in two
 * text fields. setConfig writes both fields and getConfig reads them back through the static
 * parser.
 */
package shz.core.orm.entity;

import java.util.Iterator;
import java.util.Map;

import shz.core.structure.StringDigit;
import shz.core.structure.config.BigMapConfig;

/**
 * BigMap访问数据
 */
public interface AccessData {
    /**
     * 获取访问索引
     */
    String getIndexes();

    /**
     * 设置访问索引
     */
    void setIndexes(String indexes);

    /**
     * 获取访问偏移量
     */
    String getVales();

    /**
     * 设置访问偏移量
     */
    void setVales(String vales);

    /**
     * 拷贝BigMap配置
     * @param config BigMap配置 @see {@link BigMapConfig}
     */
    default void setConfig(BigMapConfig config) {
        // The ALL instance is matched by identity and stored as the marker "ALL" with "0", which
        // the parser maps back to that same instance.
        if (config == BigMapConfig.ALL) {
            setIndexes("ALL");
            setVales("0");
            return;
        }

        Map<Long, Long> configs = config.getConfigs();
        final int size = configs.size();
        // With an empty map both fields keep their previous values; they are not cleared.
        if (size == 0) return;
        final Iterator<Map.Entry<Long, Long>> iterator = configs.entrySet().iterator();
        if (!iterator.hasNext()) return;

        Map.Entry<Long, Long> next = iterator.next();
        final StringDigit sd = StringDigit.DIGIT_ALPHABET;
        // A single entry is written without separators.
        if (size == 1) {
            setIndexes(sd.fromLong(next.getKey()));
            setVales(sd.fromLong(next.getValue()));
            return;
        }

        StringBuilder keySb = new StringBuilder(4 * size);
        StringBuilder valSb = new StringBuilder(7 * size);

        keySb.append(sd.fromLong(next.getKey()));
        valSb.append(sd.fromLong(next.getValue()));
        // Entries follow the map's iteration order, and a key and its value share the same
        // position in the two strings, which is how they are paired again on read.
        while (iterator.hasNext()) {
            next = iterator.next();
            keySb.append(' ').append(sd.fromLong(next.getKey()));
            valSb.append(' ').append(sd.fromLong(next.getValue()));
        }

        setIndexes(keySb.toString());
        setVales(valSb.toString());
    }

    /**
     * 获取BigMap配置
     */
    default BigMapConfig getConfig() {
        return getConfig(getIndexes(), getVales());
    }

    /**
     * 获取BigMap配置
     * @param indexes 访问索引
     * @param vales 访问偏移量
     */
    static BigMapConfig getConfig(String indexes, String vales) {
        if (indexes == null) return BigMapConfig.NULL;
        if ("ALL".equals(indexes)) return BigMapConfig.ALL;

        final BigMapConfig config = new BigMapConfig();
        final Map<Long, Long> configs = config.getConfigs();
        final StringDigit sd = StringDigit.DIGIT_ALPHABET;

        // Tokens are paired by position, so vales needs at least as many tokens as indexes; for
        // example "k1 k2" with "v1 v2" gives two entries, k1 with v1 and k2 with v2, each decoded
        // by toLong.
        String[] kArr = indexes.split(" ");
        String[] vArr = vales.split(" ");

        for (int i = 0, len = kArr.length; i < len; i++) {
            configs.put(sd.toLong(kArr[i]), sd.toLong(vArr[i]));
        }
        return config;
    }
}
