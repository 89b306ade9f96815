package shz.core.function;

/**
 * Primitive short counterpart of Predicate, so callers avoid boxing.
 */
@FunctionalInterface
public interface ShortPredicate {

    /**
     * 判断一个值
     */
    boolean test(short value);

}
