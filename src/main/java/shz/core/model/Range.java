/*
 * Holds a min/max pair of any type and builds one from a two-element array, list, comma-separated
 * string or arbitrary object. The of factories return null on null or empty input and hand any
 * other size than two to ClientFailureMsg.requireNon with a message, while asRange simply returns
 * null for anything it cannot read as exactly two values.
 */
package shz.core.model;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import shz.core.FieldSetter;
import shz.core.NullHelp;
import shz.core.msg.ClientFailureMsg;

/**
 * 范围模型
 *
 * @param <T> 数据类型
 */
public class Range<T> {
    /**
     * No order between min and max is checked, so either bound may be null or larger than the
     * other.
     */
    private T min;
    private T max;

    public Range() {
    }

    public Range(T min, T max) {
        this.min = min;
        this.max = max;
    }

    public T getMin() {
        return min;
    }

    public void setMin(T min) {
        this.min = min;
    }

    public T getMax() {
        return max;
    }

    public void setMax(T max) {
        this.max = max;
    }

    @Override
    public String toString() {
        return "Range{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }

    /**
     * 范围是否为空（min与max均为空）
     *
     * @return boolean
     */
    public boolean isEmpty() {
        // True only when both bounds pass NullHelp.isBlank; a range with a single bound set is not
        // empty.
        return NullHelp.isBlank(min) && NullHelp.isBlank(max);
    }

    /**
     * 实例化
     *
     * @param array 数组，按顺序min|max
     * @param <T>   数据类型
     * @return Range
     * @see Range
     */
    @SafeVarargs
    public static <T> Range<T> of(final T... array) {
        if (NullHelp.isEmpty(array)) {
            return null;
        }
        // Elements are taken positionally: index 0 becomes min, index 1 becomes max.
        ClientFailureMsg.requireNon(array.length != 2, "范围数据请输入长度为2的数组");
        return new Range<>(array[0], array[1]);
    }

    /**
     * 实例化
     *
     * @param list 集合，按顺序min|max
     * @param <T>  数据类型
     * @return Range
     * @see Range
     */
    public static <T> Range<T> of(final List<T> list) {
        if (NullHelp.isEmpty(list)) {
            return null;
        }
        ClientFailureMsg.requireNon(list.size() != 2, "范围数据请输入长度为2的集合");
        return new Range<>(list.get(0), list.get(1));
    }

    /**
     * 实例化
     *
     * @param s   字符串，min,max
     * @param cls 类型
     * @param <T> 类型
     * @return Range
     * @see Range
     * @see FieldSetter
     */
    public static <T> Range<T> of(Class<? extends T> cls, final String s) {
        if (NullHelp.isBlank(s)) {
            return null;
        }
        // String.split drops trailing empty pieces, so "10," gives one piece and fails the size
        // check, while ",20" gives two pieces with an empty min.
        String[] array = s.split(",");
        ClientFailureMsg.requireNon(array.length != 2, "范围数据请输入以,分隔的字符串");
        // Each piece is trimmed before conversion, so "10, 20" with an Integer class yields min 10
        // and max 20.
        return new Range<>(
                FieldSetter.cast(array[0].trim(), cls),
                FieldSetter.cast(array[1].trim(), cls));
    }

    /**
     * 以范围model看待对象
     *
     * @param val 对象
     * @return Range
     */
    public static Range<?> asRange(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof Range) {
            return (Range<?>) val;
        } else if (val instanceof Collection) {
            Collection<?> collections = (Collection<?>) val;
            if (collections.size() != 2) {
                return null;
            }
            Iterator<?> iterator = collections.iterator();
            // Bounds follow the collection's iteration order, so for an unordered set which value
            // becomes min is not fixed.
            return new Range<>(iterator.next(), iterator.next());
        } else if (val instanceof CharSequence) {
            final String[] arr = val.toString().split(",");
            if (arr.length != 2) {
                return null;
            }
            // Unlike of(Class, String), these pieces are neither trimmed nor converted, so "1, 2"
            // yields the strings "1" and " 2".
            return new Range<>(arr[0], arr[1]);
        } else if (val.getClass().isArray()) {
            if (Array.getLength(val) != 2) {
                return null;
            }
            return new Range<>(Array.get(val, 0), Array.get(val, 1));
        }
        return null;
    }
}
