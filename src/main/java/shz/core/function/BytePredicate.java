package shz.core.function;

/**
 * Primitive byte counterpart of Predicate, so callers avoid boxing.
 */
@FunctionalInterface
public interface BytePredicate {

    /**
     * 判断一个值
     */
    boolean test(byte value);

}
