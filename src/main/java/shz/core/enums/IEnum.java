/*
 * Common contract for enums exposing a name, ordinal, code and value, plus static finders that
 * select the constants of a given enum class by predicate. get returns the first match in
 * declaration order and gets collects every match; the name, code and value finders build the
 * predicate, and the plural forms match against a set built from their arguments. A class with no
 * constants gives null from get and an empty list from gets.
 */
package shz.core.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import shz.core.NullHelp;
import shz.core.ToList;
import shz.core.ToSet;

/**
 * 枚举规范
 *
 * @see #get(Class, Predicate)
 */
public interface IEnum<C, V> extends Serializable {
    /**
     * 枚举名称
     */
    String name();

    /**
     * 枚举序号
     */
    int ordinal();

    /**
     * 枚举标识码
     */
    C getCode();

    /**
     * 枚举内容
     */
    V getValue();

    // 枚举查找

    /**
     * 枚举查找
     *
     * @param cls       枚举类型
     * @param predicate 过滤器
     * @return {@link T}
     */
    static <T extends IEnum<?, ?>> T get(Class<T> cls, Predicate<T> predicate) {
        List<T> ts = EnumHelp.enumSet(cls);
        // A null or non-enum cls also ends here, because enumSet returns an empty list for it.
        if (ts.isEmpty()) return null;
        return ts.stream().filter(predicate).findFirst().orElse(null);
    }

    /**
     * 枚举查找
     *
     * @param cls       枚举类型
     * @param predicate 过滤器
     * @return {@link List}
     */
    static <T extends IEnum<?, ?>> List<T> gets(Class<T> cls, Predicate<T> predicate) {
        List<T> ts = EnumHelp.enumSet(cls);
        if (ts.isEmpty()) return Collections.emptyList();
        // The constant count bounds how many matches there can be.
        return ToList.explicitCollect(ts.stream().filter(predicate), ts.size());
    }

    /**
     * 使用枚举名称获取枚举 {@link #name}
     */
    static <T extends IEnum<?, ?>> T getByName(Class<T> cls, String name) {
        // Objects.equals accepts a null name; it matches nothing, since enum names are never null.
        return IEnum.get(cls, e -> Objects.equals(name, e.name()));
    }

    /**
     * 使用枚举名称获取枚举 {@link #name}
     */
    static <T extends IEnum<?, ?>> List<T> getByNames(Class<T> cls, String... names) {
        if (NullHelp.isEmpty(names)) return Collections.emptyList();
        // Null names are dropped first; if all of them are null, an empty list is returned without
        // scanning the enum.
        Set<String> set = ToSet.explicitCollect(Arrays.stream(names).filter(Objects::nonNull), names.length);
        if (set.isEmpty()) return Collections.emptyList();
        return IEnum.gets(cls, e -> set.contains(e.name()));
    }

    /**
     * 使用枚举标识码获取枚举 {@link #getCode()}
     */
    static <T extends IEnum<?, ?>> T getByCode(Class<T> cls, Object code) {
        // Equality is exact, so the code's type must match: for an OrdinalCodeEnum, Integer 1
        // matches but Long 1L does not.
        return IEnum.get(cls, e -> Objects.equals(code, e.getCode()));
    }

    /**
     * 使用枚举标识码获取枚举 {@link #getCode()}
     */
    static <T extends IEnum<?, ?>> List<T> getByCodes(Class<T> cls, Object... codes) {
        if (NullHelp.isEmpty(codes)) return Collections.emptyList();
        Set<Object> set = ToSet.asSet(codes);
        // Each constant is tested once against the set, so duplicate codes in the arguments do not
        // produce duplicate results.
        return IEnum.gets(cls, e -> set.contains(e.getCode()));
    }

    /**
     * 使用枚举值获取枚举 {@link #getValue()}
     */
    static <T extends IEnum<?, ?>> T getByValue(Class<T> cls, Object value) {
        return IEnum.get(cls, e -> Objects.equals(value, e.getValue()));
    }

    /**
     * 使用枚举值获取枚举 {@link #getValue()}
     */
    static <T extends IEnum<?, ?>> List<T> getByValues(Class<T> cls, Object... values) {
        if (NullHelp.isEmpty(values)) return Collections.emptyList();
        Set<Object> set = ToSet.asSet(values);
        return IEnum.gets(cls, e -> set.contains(e.getValue()));
    }
}
