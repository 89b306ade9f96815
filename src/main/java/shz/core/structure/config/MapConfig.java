/*
 * Keeps a set of positive int options in a HashMap from group index value/64 to a 64-bit mask,
 * growing only as groups are used. Single-value methods set, clear or test one bit. contains, eq,
 * gt, join and clear work group by group over two maps, and nonZeroSize lets them ignore groups
 * whose mask has fallen to 0 after removals. ALL and NULL are shared read-only instances whose
 * overrides act as a full or an empty set, and the set-level methods recognise them by identity
 * before reading any map. Values of zero or below are never stored and always test present.
 */
package shz.core.structure.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import shz.core.structure.FilterContainer;

/**
 * 配置容器, 支持二进制配置
 * */
public class MapConfig implements FilterContainer, Serializable {
    private static final long serialVersionUID=-8791708757295811301L;

    /**
     * 配置容器(按64位分组, 键为分组下标)
     * */
    protected final Map<Integer, Long> configs=new HashMap<>();

    /**
     * 获取配置容器
     * */
    public final Map<Integer, Long> getConfigs() {
        // Returns the live map; writes through it bypass add and remove.
        return configs;
    }

    /**
     * 校验某配置是否存在
     * */
    public boolean has(int value) {
        // Non-positive values return before the lookup, so value%64 below stays in 0 to 63.
        // Example: 130 tests group 2 with mask 1L<<2 = 4.
        if(0>=value) return true;

        Long config=configs.get(value /64);
        return config != null && (config & (1L << (value % 64))) != 0;
    }

    /**
     * 校验某配置是否不存在
     * */
    public final boolean nonHas(int value) {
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
    public final boolean nonHasAny(int... values) {
        return !hasAny(values);
    }

    /**
     * 校验配置中是否存在所有配置
     * */
    public boolean hasAll(int... values) {
        // An empty argument list returns true, while hasAny on it returns false.
        for (int value : values) {
            if(nonHas(value)) return false;
        }

        return true;
    }

    /**
     * 校验配置中是否非存在所有配置
     * */
    public final boolean nonHasAll(int... values) {
        return !hasAll(values);
    }

    /**
     * 添加配置
     * */
    public void add(int value) {
        if(0>=value) return;

        // merge creates the group holding just this bit or ORs the bit into it, so duplicates
        // change nothing.
        configs.merge(value / 64, (1L << (value % 64)), (a, b)-> a|b);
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

        int idx=value / 64;
        Long config=configs.get(idx);
        // Skipping a missing or empty group avoids inserting a group for a value never added.
        if(null==config || 0L==config) return;

        // The group stays in the map at 0 after its last bit goes; contains, eq and gt treat it as
        // absent.
        configs.put(idx, (config & ~(1L << (value % 64))));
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
     * 是否包含另外的配置图(自身的配置图是否覆盖了另一个的配置图)
     * */
    public boolean contains(MapConfig other) {
        // A null argument, NULL or an empty map is covered by anything, and ALL by nothing. These
        // identity checks run first because the sentinels answer through overrides.
        if(other == null || other == NULL) return true;
        if(other == ALL) return false;
        if(other.configs.isEmpty()) return true;
        // Quick reject: each non-empty group of other needs a non-empty group here, so a larger
        // count in other cannot be covered.
        if(nonZeroSize(other.configs) > nonZeroSize(this.configs)) return false;

        long otherValue;
        Long value;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            value=this.configs.get(entry.getKey());
            // A missing group reads as 0, so any set bit of other in it fails the check below.
            if(null==value) value=0L;

            // otherValue ^ (value & otherValue) is the set of other's bits missing here: value
            // 0b1010 and otherValue 0b1000 give 0, so the group is covered.
            if(0L!=(otherValue=entry.getValue()) && ((otherValue ^ (value & otherValue)) != 0L)) return false;
        }

        return true;
    }

    /**
     * Counts groups with at least one bit set; an empty map, or one with only zero groups, gives
     * 0.
     */
    private static int nonZeroSize(Map<Integer, Long> configs) {
        int size=0;
        for (Long config : configs.values()) {
            if(0L!=config) size++;
        }
        return size;
    }

    /**
     * 是否未包含另外的配置图(自身的配置图是否覆盖了另一个的配置图)
     * */
    public final boolean nonContains(MapConfig other) {
        return !contains(other);
    }

    /**
     * 是否等于另一个配置图
     * */
    public boolean eq(MapConfig other) {
        // NULL and ALL never equal an ordinary map, even an empty one.
        if(other == null || other == NULL || other == ALL) return false;
        if(other.configs.isEmpty()) return 0==nonZeroSize(this.configs);
        // With equal non-empty counts, matching every group of other (missing groups here read as
        // 0) also rules out extra non-empty groups here.
        if(nonZeroSize(other.configs) != nonZeroSize(this.configs)) return false;

        long otherValue;
        Long value;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            value=this.configs.get(entry.getKey());
            if(null==value) value=0L;

            // The assignment yields a long, so the Long is unboxed and the masks compare by value.
            if((otherValue=entry.getValue()) != value) return false;
        }

        return true;
    }

    /**
     * 配置图是否严格大于另一个配置图(自身备选配置数大于另一个配置图，并且自身的配置图完全覆盖了另一个的配置图)
     * */
    public boolean gt(MapConfig other) {
        if(other == null || other == NULL) return true;
        if(other == ALL) return false;
        // An empty other is strictly smaller only when this has at least one option.
        if(other.configs.isEmpty()) return 0!=nonZeroSize(this.configs);
        if(nonZeroSize(other.configs) > nonZeroSize(this.configs)) return false;

        long otherValue;
        Long value;
        boolean gt=false;
        for (Map.Entry<Integer, Long> entry : other.configs.entrySet()) {
            value=this.configs.get(entry.getKey());
            if(null==value) value=0L;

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
    public MapConfig join(MapConfig other) {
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
    public MapConfig clear(MapConfig other) {
        if(other == null || other == NULL || other == ALL || other.configs.isEmpty()) return this;

        other.configs.forEach((idx, otherValue)->{
            if(0L==otherValue) return;
            Long value=this.configs.get(idx);
            if(null==value || 0L==value) return;

            // value ^ (value & otherValue) drops the bits that other holds: 0b1110 with 0b0110
            // gives 0b1000. The group may fall to 0 and stays in the map.
            this.configs.put(idx, (value ^ (value & otherValue)));
        });

        return this;
    }

    /**
     * 无限配置图(只读的, 无法实际添加配置, 也无法实际移除配置, 相当于恒等式)
     * */
    public static final MapConfig ALL=new MapConfig() {
        private static final long serialVersionUID=-2806897414461908299L;

        @Override
        public boolean has(int value) {
            return true;
        }

        @Override
        public boolean hasAny(int... values) {
            return true;
        }

        @Override
        public boolean hasAll(int... values) {
            return true;
        }

        @Override
        public void add(int value) {
        }

        @Override
        public void add(int... values) {
        }

        @Override
        public void remove(int value) {
        }

        @Override
        public void remove(int... values) {
        }

        @Override
        public boolean contains(MapConfig other) {
            return other != this;
        }

        @Override
        public boolean eq(MapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other) {
            return other != this;
        }

        @Override
        public MapConfig join(MapConfig other) {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other) {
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
    public static final MapConfig NULL=new MapConfig() {
        // Counterpart for no option: tests, contains and gt return false, eq is true only for NULL
        // itself, and mutators do nothing.
        private static final long serialVersionUID=1702531257188956778L;

        @Override
        public boolean has(int value) {
            return false;
        }

        @Override
        public boolean hasAny(int... values) {
            return false;
        }

        @Override
        public boolean hasAll(int... values) {
            return false;
        }

        @Override
        public void add(int value) {
        }

        @Override
        public void add(int... values) {
        }

        @Override
        public void remove(int value) {
        }

        @Override
        public void remove(int... values) {
        }

        @Override
        public boolean contains(MapConfig other) {
            return false;
        }

        @Override
        public boolean eq(MapConfig other) {
            return other == this;
        }

        @Override
        public boolean gt(MapConfig other) {
            return false;
        }

        @Override
        public MapConfig join(MapConfig other) {
            return this;
        }

        @Override
        public MapConfig clear(MapConfig other) {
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
        // Only Integer keys are stored; a Long key is ignored here and gives false in contain.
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
        // An empty key list returns true.
        for (Object key : keys) {
            if(!contain(key)) return false;
        }

        return true;
    }
}
