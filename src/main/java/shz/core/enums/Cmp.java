/*
 * Comparison operators as enum constants, each evaluating one relation either by natural ordering
 * or by a supplied Comparator. Every operator returns false when either operand is null, including
 * NE, so null is neither equal nor unequal to anything. The Chinese label is the value, and the
 * code is the ordinal from OrdinalCodeEnum.
 */
package shz.core.enums;

import java.util.Comparator;

/**
 * 大小比较枚举
 */
public enum Cmp implements OrdinalCodeEnum<String> {
    /**
     * Constant order sets the ordinal and therefore getCode, so reordering the constants changes
     * their codes.
     */
    EQ("等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // Equality here means compareTo returns 0, not equals, so BigDecimal 1.0 and 1.00
            // count as equal.
            return one != null && other != null && one.compareTo(other) == 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            // The comparator is called only after both operands are checked as non-null, so it
            // need not handle null.
            return one != null && other != null && comparator.compare(one, other) == 0;
        }
    },
    NE("不等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // With a null operand NE returns false, so in that case it is not the negation of EQ.
            return one != null && other != null && one.compareTo(other) != 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            return one != null && other != null && comparator.compare(one, other) != 0;
        }
    },
    LT("小于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            // one is the left operand: LT holds when one orders before other, e.g. cmp(1, 2) is
            // true.
            return one != null && other != null && one.compareTo(other) < 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            return one != null && other != null && comparator.compare(one, other) < 0;
        }
    },
    LE("小于等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) <= 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            return one != null && other != null && comparator.compare(one, other) <= 0;
        }
    },
    GT("大于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) > 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            return one != null && other != null && comparator.compare(one, other) > 0;
        }
    },
    GE("大于等于") {
        @Override
        public <T extends Comparable<T>> boolean cmp(T one, T other) {
            return one != null && other != null && one.compareTo(other) >= 0;
        }

        @Override
        public <T> boolean cmp(T one, T other, Comparator<? super T> comparator) {
            return one != null && other != null && comparator.compare(one, other) >= 0;
        }
    },
    ;

    /**
     * Chinese label of the operator, returned by getValue.
     */
    private final String value;

    Cmp(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * 对象比较
     *
     * @param one   预期对象
     * @param other 实际对象
     */
    public abstract <T extends Comparable<T>> boolean cmp(T one, T other);

    /**
     * 对象比较
     *
     * @param one        预期对象
     * @param other      实际对象
     * @param comparator 对象比较器
     */
    public abstract <T> boolean cmp(T one, T other, Comparator<? super T> comparator);
}
