package shz.core.function;

/**
 * Primitive char counterpart of Predicate, so callers avoid boxing.
 */
@FunctionalInterface
public interface CharPredicate {

    /**
     * 判断一个值
     */
    boolean test(char value);

}
