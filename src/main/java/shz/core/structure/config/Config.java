package shz.core.structure.config;

import java.io.Serializable;

import shz.core.structure.FilterContainer;

/**
 * 配置容器
 * */
public final class Config implements FilterContainer, Serializable {
    private static final long serialVersionUID=-1631075296266326957L;

    /**
     * 配置容器(以一个long的各二进制位存放配置)
     * */
    private long config;

    /**
     * 获取配置容器
     * */
    public long getConfig() {
        return config;
    }

    /**
     * 校验某配置是否存在
     * */
    public boolean has(int value) {
        // Values of zero or below always count as present. Bit n of config holds value n, so
        // add(3) alone makes config 8.
        return  0>=value || (config&(1L << value))!=0;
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
        // With no values, hasAny is false and hasAll is true.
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

        config|=(1L << value);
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

        config&=~(1L << value);
    }

    /**
     * 移除配置
     * */
    public void remove(int... values) {
        for (int value : values) {
            remove(value);
        }
    }

    /**
     * 是否包含某配置
     * */
    public boolean contains(long other) {
        // Here other is a bit mask, not a value. The check is true when config has every bit of
        // other. With config 0b1010, mask 0b1000 passes and 0b0110 fails. Only the empty mask 0
        // always passes; bit 63 makes a mask negative and is checked like any other bit.
        return  (other^(config&other))==0;
    }

    /**
     * 是否不包含某配置
     * */
    public boolean nonContains(long other) {
        return !contains(other);
    }

    /**
     * 是否包含任意一个配置
     * */
    public boolean containsAny(long... others) {
        for (long other : others) {
            if(contains(other)) return true;
        }

        return false;
    }

    /**
     * 是否不包含任意一个配置
     * */
    public boolean nonContainsAny(long... others) {
        return !containsAny(others);
    }

    /**
     * 是否包含所有配置
     * */
    public boolean containsAll(long... others) {
        for (long other : others) {
            if(nonContains(other)) return false;
        }

        return true;
    }

    /**
     * 是否不包含所有配置
     * */
    public boolean nonContainsAll(long... others) {
        return !containsAll(others);
    }

    /**
     * 合并配置(和已有配置合并)
     * */
    public void join(long other) {
        // A mask of zero is ignored. Otherwise every bit of other is set at once.
        if(0==other) return;

        config|=other;
    }

    /**
     * 合并配置(和已有配置合并)
     * */
    public void join(long... others) {
        for (long other : others) {
            join(other);
        }
    }

    /**
     * 清空具备的配置
     * */
    public void clear(long other) {
        if(0==other) return;

        // Removes the bits of other. config ^ (config & other) equals config & ~other, so 0b1110
        // with mask 0b0110 leaves 0b1000.
        config^=(config&other);
    }

    /**
     * 清空具备的配置
     * */
    public void clear(long... others) {
        for (long other : others) {
            clear(other);
        }
    }

    @Override
    public void push(Object key) {
        // Only Integer keys are stored. Keys of other types are dropped without notice.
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
        return key instanceof Integer && has((Integer) key);
    }

    @Override
    public boolean contain(Object... keys) {
        for (Object key : keys) {
            if(!contain(key)) return false;
        }

        return true;
    }
}
