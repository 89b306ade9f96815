package shz.core.function;

/**
 * Primitive float counterpart of Predicate, so callers avoid boxing.
 */
@FunctionalInterface
public interface FloatPredicate {

    /**
     * 判断一个值
     */
    boolean test(float value);

}
