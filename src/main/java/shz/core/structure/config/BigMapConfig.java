/*
 * Keeps an unbounded set of positive long options in a HashMap from group index value/64 to a
 * 64-bit mask, so only groups that were used take space. Single-value methods set, clear and test
 * one bit. contains, eq, gt, join and clear compare or combine two maps group by group, treating a
 * group whose mask is 0 like a missing one. ALL and NULL are shared read-only instances whose
 * overrides act as a full or an empty set, and the set-level methods recognise them by identity
 * before reading any map. Values of zero or below are never stored and always test present.
 */
package shz.core.structure.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import shz.core.structure.FilterContainer;

/**
 * 大配置容器, 按64位分组存放配置, 支持二进制配置
 * */
public class BigMapConfig implements FilterContainer, Serializable {
    private static final long serialVersionUID=-6449340019866575143L;

    /**
     * 配置容器
     * */
    protected final Map<Long, Long> configs=new HashMap<>();

    /**
     * 获取配置容器
     * */
    public final Map<Long, Long> getConfigs() {
        // Returns the live map; changes through it bypass add and remove.
        return configs;
    }

    /**
     * 校验某配置是否存在
     * */
    public boolean has(long value) {
        // Zero and negatives return before the lookup, which also keeps value%64 in 0 to 63 for
        // the shift.
        if(0>=value) return true;

        Long config=configs.get(value / 64);
        // Example: value 130 looks up group 2 and tests mask 1L<<2 = 4; a missing group means
        // absent.
        return config != null && (config & ((long) 1 << (value % 64))) != 0;
    }

    /**
     * 校验某配置是否不存在
     * */
    public final boolean nonHas(long value) {
        return !has(value);
    }

    /**
     * 校验配置中是否存在任意一个配置
     * */
    public boolean hasAny(long... values) {
        for (long value : values) {
            if(has(value)) return true;
        }

        return false;
    }

    /**
     * 校验配置中是否不存在任意一个配置
     * */
    public final boolean nonHasAny(long... values) {
        return !hasAny(values);
    }

    /**
     * 校验配置中是否存在所有配置
     * */
    public boolean hasAll(long... values) {
        // An empty argument list returns true here, while hasAny on the same list returns false.
        for (long value : values) {
            if(nonHas(value)) return false;
        }

        return true;
    }

    /**
     * 校验配置中是否非存在所有配置
     * */
    public final boolean nonHasAll(long... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置
     * */
    public void add(long value) {
        if(0>=value) return;

        // merge stores the bit as a new group or ORs it into the existing mask, so adding twice
        // changes nothing.
        configs.merge(value / 64, ((long) 1 << (value % 64)), (a, b)-> a|b);
    }

    /**
     * 添加配置
     * */
    public void add(long... values) {
        for (long value : values) {
            add(value);
        }
    }

    /**
     * 移除配置
     * */
    public void remove(long value) {
        if(0>=value) return;

        long idx=value / 64;
        Long config=configs.get(idx);
        // Returning on a missing or empty group avoids creating a group for a value never added.
        if(null==config || 0L==config) return;

        // The group stays in the map even when it drops to 0; contains, eq and gt treat such a
        // group as absent.
        configs.put(idx, (config & ~(1L << (value % 64))));
    }

    /**
     * 移除配置
     * */
    public void remove(long... values) {
        for (long value : values) {
            remove(value);
        }
    }

    /**
     * 是否包含另外的配置图(自身的配置图是否覆盖了另一个的配置图)
     * */
    public boolean contains(BigMapConfig other) {
        // A null argument, NULL or an empty map is covered by anything, and ALL by nothing. These
        // identity checks come first because the two sentinels answer through overrides, not
        // through their maps.
        if(other == null || other == NULL) return true;
        if(other == ALL) return false;
        if(other.configs.isEmpty()) return true;
        // Quick reject: each non-empty group of other needs a group here, so more non-empty groups
        // in other than entries here cannot be covered.
        if(other.configs.values().stream().filter(v -> 0L!=v).count() > this.configs.size()) return false;

        long otherValue;
        Long value;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
            value=this.configs.getOrDefault(entry.getKey(), 0L);
            if(null==value) return false;

            // The xor keeps the bits of other that this group lacks: this 0b1010 against other
            // 0b0110 leaves 0b0100, so the result is false. Zero groups in other are skipped.
            if(0L!=(otherValue=entry.getValue()) && ((otherValue ^ (value & otherValue)) != 0L)) return false;
        }

        return true;
    }

    /**
     * 是否未包含另外的配置图(自身的配置图是否覆盖了另一个的配置图)
     * */
    public final boolean nonContains(BigMapConfig other) {
        return !contains(other);
    }

    /**
     * 是否等于另一个配置图
     * */
    public boolean eq(BigMapConfig other) {
        // NULL and ALL never equal an ordinary map, even an empty one; only their own eq overrides
        // return true, and only for themselves.
        if(other == null || other == NULL || other == ALL) return false;
        if(other.configs.isEmpty()) return this.configs.values().stream().allMatch(v -> 0L==v);
        // Fails on a non-empty group here whose key other lacks, so the loop below only has to
        // walk other's keys.
        if(this.configs.entrySet().stream().anyMatch(e -> 0L!=e.getValue() && !other.configs.containsKey(e.getKey()))) return false;

        long otherValue;
        Long value;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
            value=this.configs.getOrDefault(entry.getKey(), 0L);
            if(null==value) return false;

            // The assignment yields a long, so the Long is unboxed and the masks compare by value.
            if((otherValue=entry.getValue()) != value) return false;
        }

        return true;
    }

    /**
     * 配置图是否严格大于另一个配置图(自身备选配置数大于另一个配置图，并且自身的配置图完全覆盖了另一个的配置图)
     * */
    public boolean gt(BigMapConfig other) {
        if(other == null || other == NULL) return true;
        if(other == ALL) return false;
        // An empty other is strictly smaller only when this has at least one option.
        if(other.configs.isEmpty()) return this.configs.values().stream().anyMatch(v -> 0L!=v);
        if(other.configs.values().stream().filter(v -> 0L!=v).count() > this.configs.size()) return false;

        long otherValue;
        Long value;
        boolean gt=false;
        for (Map.Entry<Long, Long> entry : other.configs.entrySet()) {
            value=this.configs.getOrDefault(entry.getKey(), 0L);
            if(null==value) return false;

            if(0L!=(otherValue=entry.getValue()) && ((otherValue ^ (value & otherValue)) != 0L)) return false;
            // gt turns true once a group of other holds extra bits here.
            if(!gt) gt=otherValue!=value;
        }

        // A non-empty group that other lacks also holds extra options.
        return gt || this.configs.entrySet().stream().anyMatch(e -> 0L!=e.getValue() && !other.configs.containsKey(e.getKey()));
    }

    /**
     * 合并配置图
     * */
    public BigMapConfig join(BigMapConfig other) {
        // ORs each non-empty group of other into this map, mutating it and returning it for
        // chaining; null, NULL, ALL or an empty other leave it unchanged.
        if(other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;

        other.configs.forEach((idx, otherValue)->{
            if(0L==otherValue) return;
            this.configs.merge(idx, otherValue, (a, b)-> a|b);
        });

        return this;
    }

    /**
     * 清除配置图
     * */
    public BigMapConfig clear(BigMapConfig other) {
        if(other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;

        other.configs.forEach((idx, otherValue)->{
            if(0L==otherValue) return;
            Long value=this.configs.get(idx);
            if(null==value || 0L==value) return;

            // value ^ (value & otherValue) clears the bits that other holds: 0b1110 with 0b0110
            // gives 0b1000. The group may drop to 0 and stays in the map.
            this.configs.put(idx, (value ^ (value & otherValue)));
        });

        return this;
    }

    /**
     * 无限配置图(只读的, 无法实际添加配置, 也无法实际移除配置, 相当于恒等式)
     * */
    public static final BigMapConfig ALL=new BigMapConfig() {
        private static final long serialVersionUID=4131774562546061910L;

        @Override
        public boolean has(long value) {
            return true;
        }

        @Override
        public boolean hasAny(long... values) {
            return true;
        }

        @Override
        public boolean hasAll(long... values) {
            return true;
        }

        @Override
        public void add(long value) {
        }

        @Override
        public void add(long... values) {
        }

        @Override
        public void remove(long value) {
        }

        @Override
        public void remove(long... values) {
        }

        @Override
        public boolean contains(BigMapConfig other) {
            return other != this;
        }

        @Override
        public boolean eq(BigMapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(BigMapConfig other) {
            return other != this;
        }

        @Override
        public BigMapConfig join(BigMapConfig other) {
            return this;
        }

        @Override
        public BigMapConfig clear(BigMapConfig other) {
            return this;
        }

        @Override
        public void push(Object key) {
        }

        @Override
        public void push(Object... keys) {
        }

        @Override
        public boolean contain(Object key) {
            return true;
        }

        @Override
        public boolean contain(Object... keys) {
            return true;
        }
    };

    /**
     * 空配置图(只读的, 无法实际添加配置, 也无法实际移除配置, 相当于恒等0)
     * */
    public static final BigMapConfig NULL=new BigMapConfig() {
        private static final long serialVersionUID=8044746852484255196L;

        @Override
        public boolean has(long value) {
            return false;
        }

        @Override
        public boolean hasAny(long... values) {
            return false;
        }

        @Override
        public boolean hasAll(long... values) {
            return false;
        }

        @Override
        public void add(long value) {
        }

        @Override
        public void add(long... values) {
        }

        @Override
        public void remove(long value) {
        }

        @Override
        public void remove(long... values) {
        }

        @Override
        public boolean contains(BigMapConfig other) {
            return false;
        }

        @Override
        public boolean eq(BigMapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(BigMapConfig other) {
            return false;
        }

        @Override
        public BigMapConfig join(BigMapConfig other) {
            return this;
        }

        @Override
        public BigMapConfig clear(BigMapConfig other) {
            return this;
        }

        @Override
        public void push(Object key) {
        }

        @Override
        public void push(Object... keys) {
        }

        @Override
        public boolean contain(Object key) {
            return false;
        }

        @Override
        public boolean contain(Object... keys) {
            return false;
        }
    };

    @Override
    public void push(Object key) {
        // Only Long keys are stored; an Integer key is ignored here and gives false in contain.
        if(key instanceof Long)
            add((long) key);
    }

    @Override
    public void push(Object... keys) {
        for (Object key : keys) {
            push(key);
        }
    }

    @Override
    public boolean contain(Object key) {
        return key instanceof Long && has((Long) key);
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
