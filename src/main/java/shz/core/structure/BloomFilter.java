package shz.core.structure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;

import shz.core.ToString;
import shz.core.alg.MathHelp;

/**
 * 布隆过滤器 <br>
 * 已实现可序列化
 */
public final class BloomFilter
        implements FilterContainer, Serializable {

    private static final long serialVersionUID = -6910290914116202479L;
    // 哈希函数个数
    private final int k;
    // 位数组大小
    private final long bitSize;
    // 位数组
    private final BitSet bitSet;

    // 此部分不需要持久化
    private transient int[] seeds;
    // 不大于M的质数
    private transient int MP;

    private BloomFilter(double rate, int n) {
        if (n < 2) n = 2; // 元素个数至少为2
        // A rate of zero or less falls back to 1/n, e.g. 0.01 for n = 100.
        if (rate <= 0) rate = 1. / n;
        // 取k值
        k = (int) Math.ceil(Math.abs(n * Math.log(rate) / Math.pow(Math.log(2), 2)) / n * Math.log(2));
        // 位数组大小 m = -n * ln(rate) / (ln2)^2
        // Example: n = 100, rate = 0.01 gives k = ceil(9.585 * ln2) = ceil(6.64) = 7 and bitSize =
        // ceil(958.5) = 959.
        bitSize = (long) Math.ceil(Math.abs(n * Math.log(rate) / Math.pow(Math.log(2), 2)));

        if (bitSize > Integer.MAX_VALUE) // 若超出构建范围取消构建
            throw new IllegalArgumentException(
                    ToString.format("无法构建符合指定失误率%f及元素个数%d的布隆过滤器", rate, n));

        // 创建bit数组
        bitSet = new BitSet((int) bitSize);
        init();
    }


    /**
     * Rebuilds the transient seeds and modulus from k and bitSize, for the constructor and for
     * readObject. With bitSize 959 the modulus is 953, the largest prime not above 958, so only
     * bits 0..952 get set.
     */
    private void init() {
        // 多项式哈希函数 根据种子获取k个哈希函数
        seeds = k <= SEEDS.length ? SEEDS : getSeeds(k);
        // 取M以下的一个质数作为取模因子
        MP = getMP((int) bitSize - 1);
    }

    /**
     * 创建一个布隆过滤器
     *
     * @param err 失误率
     * @param capacity 预期元素个数
     * @return {@link BloomFilter}
     */
    public static BloomFilter of(
            double err,
            int capacity) {
        return new BloomFilter(err, capacity);
    }

    /**
     * 创建一个布隆过滤器，默认失误率为1/capacity<br>
     *
     * @param capacity 预期元素个数
     * @return {@link BloomFilter}
     */
    public static BloomFilter of(int capacity) {
        return new BloomFilter(0, capacity);
    }

    // 哈希函数的种子
    private static final int[] SEEDS = new int[]{
            31, 33, 37, 39, 41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97
    };

    // 种子不足时以步长2向后寻找质数补充
    private int[] getSeeds(int k) {
        int[] seeds = new int[k];
        // The first 17 seeds are copied unchanged; only positions 17 up to k-1 are searched for.
        System.arraycopy(SEEDS, 0, seeds, 0, SEEDS.length);
        for (int i = SEEDS.length, p; i < k; i++) {
            for (p = seeds[i - 1] + 2; !MathHelp.isPrime(p); p += 2) ;
            seeds[i] = p;
        }
        return seeds;
    }

    // 取不大于mp的最大质数
    private int getMP(int mp) {
        for (; !MathHelp.isPrime(mp); mp--) ;
        return mp;
    }

    /**
     * 对key值多项式哈希编码
     *
     * @param key 元素
     */
    public void add(String key) {
        // A null key uses only bit 0. An empty key hashes to 0 for every seed, so it shares that
        // bit with null.
        if (key == null) {
            bitSet.set(0);
            return;
        }
        char[] chars = key.toCharArray();
        for (int i = 0, h, s; i < k; i++) {
            h = 0;
            s = seeds[i];
            // floorMod keeps h in [0, MP) even when s * h overflows int, so h is a valid bit
            // index.
            for (char c : chars)
                h = Math.floorMod(s * h + c, MP);
            bitSet.set(h);
        }
    }

    /**
     * 对若干个元素做编码
     *
     * @param keys 元素
     */
    public void add(String... keys) {
        for (String key : keys) add(key);
    }


    /**
     * 判断key值是否可能存在过滤器中
     *
     * @param key 元素
     * @return 可能存在为true, 必定不存在为false
     */
    public boolean exists(String key) {
        if (key == null) return bitSet.get(0);
        char[] chars = key.toCharArray();
        for (int i = 0, h, s; i < k; i++) {
            h = 0;
            s = seeds[i];
            for (char c : chars)
                h = Math.floorMod(s * h + c, MP);
            // Stops at the first clear bit, which proves the key was never added.
            if (!bitSet.get(h)) return false;
        }
        return true;
    }

    /**
     * 判断若干个元素是否可能存在过滤器中
     *
     * @param keys 元素
     * @return 可能存在为true, 必定不存在为false
     */
    public boolean exists(String... keys) {
        for (String key : keys) if (!exists(key)) return false;
        return true;
    }


    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    // 反序列化后重新初始化瞬态字段
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        init();
    }


    /**
     * 推入一个元素
     *
     * @param element 元素
     */
    @Override
    public void push(Object element) {
        // Elements are reduced to the string ToString.normal gives, so objects with equal strings
        // are indistinguishable.
        add(ToString.normal(element));
    }

    /**
     * 推入若干个元素
     *
     * @param elements 元素
     */
    @Override
    public void push(Object... elements) {
        for (Object element : elements) push(element);
    }

    /**
     * 判断元素是否可能存在容器中
     *
     * @param element 元素
     * @return 是否可能存在容器中
     */
    @Override
    public boolean contain(Object element) {
        return exists(ToString.normal(element));
    }

    /**
     * 判断一组元素是否都可能存在于容器中 <br>
     *
     * @see #contain(Object)
     * @param elements 元素
     * @return 所有元素都可能存在时返回真，否则返回假
     */
    @Override
    public boolean contain(Object... elements) {
        for (Object element : elements) if (!contain(element)) return false;
        return true;
    }
}
