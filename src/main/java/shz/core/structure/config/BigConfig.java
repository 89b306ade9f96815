/*
 * Keeps a fixed-size set of positive int options as bits in a long array, where option v lives at
 * bit v%64 of element v/64. add, remove and has all use that mapping, and push and contain forward
 * Integer keys to add and has. Values of zero or below are never stored and always test present.
 */
package shz.core.structure.config;

import java.io.Serializable;

import shz.core.structure.FilterContainer;

/**
 * 大规模配置容器, 可容纳超过Long位数的配置, 支持二进制配置
 * */
public final class BigConfig implements FilterContainer, Serializable {
    private static final long serialVersionUID=-5707815435594917271L;

    /**
     * 配置容器
     * */
    private final long[] configs;

    /**
     * 构造, 需指定最大容纳配置数, 最小数据为64
     * */
    public BigConfig(int maxConfigNum) {
        if(64>maxConfigNum)
            throw new IllegalArgumentException();

        // Rounds up to whole longs: 60000 leaves remainder 32, so 938 longs hold values 1 to
        // 60031. A value past the last element makes has, add and remove throw
        // ArrayIndexOutOfBoundsException.
        if(0==maxConfigNum%64) configs=new long[maxConfigNum/64];
        else configs=new long[maxConfigNum/64+1];
    }

    /**
     * 默认构造, 默认容纳配置数为60000
     * */
    public BigConfig() {
        this(60000);
    }

    /**
     * 获取配置容器
     * */
    public long[] getConfigs() {
        // Returns the live array, so writes through it change this set.
        return configs;
    }

    /**
     * 校验某配置是否存在
     * */
    public boolean has(int value) {
        // Example: 130 reads element 2 with mask 1L<<2. Zero or negative values return true
        // without touching the array.
        return value <= 0 || (configs[value /64] & ((long)1 << (value %64))) != 0;
    }

    /**
     * 校验某配置是否不存在
     * */
    public boolean nonHas(int value) {
        return !has(value);
    }

    /**
     * 校验配置中是否存在任意一个配置
     * */
    public boolean hasAny(int... values) {
        for (int value : values) {
            if(has(value)) return true;
        }

        return false;
    }

    /**
     * 校验配置中是否不存在任意一个配置
     * */
    public boolean nonHasAny(int... values) {
        return !hasAny(values);
    }

    /**
     * 校验配置中是否存在所有配置
     * */
    public boolean hasAll(int... values) {
        for (int value : values) {
            if(nonHas(value)) return false;
        }

        return true;
    }

    /**
     * 校验配置中是否非存在所有配置
     * */
    public boolean nonHasAll(int... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置
     * */
    public void add(int value) {
        if(0>=value) return;

        // OR sets only the one bit, so adding a value twice leaves the set unchanged.
        configs[value / 64] |= ((long) 1 << (value % 64));
    }

    /**
     * 添加配置
     * */
    public void add(int... values) {
        for (int value : values) {
            add(value);
        }
    }

    /**
     * 移除配置
     * */
    public void remove(int value) {
        if(0>=value) return;

        configs[value / 64] &= ~((long) 1 << (value % 64));
    }

    /**
     * 移除配置
     * */
    public void remove(int... values) {
        for (int value : values) {
            remove(value);
        }
    }

    @Override
    public void push(Object key) {
        if(key instanceof Integer)
            add((int) key);
    }

    @Override
    public void push(Object... keys) {
        for (Object key : keys) {
            push(key);
        }
    }

    @Override
    public boolean contain(Object key) {
        // Only Integer keys can match; any other type, a Long included, gives false.
        return key instanceof Integer && has((Integer) key);
    }

    @Override
    public boolean contain(Object... keys) {
        // An empty key list returns true.
        for (Object key : keys) {
            if(!contain(key)) return false;
        }

        return true;
    }
}
