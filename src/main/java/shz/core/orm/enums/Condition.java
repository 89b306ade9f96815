package shz.core.orm.enums;

/**
 * Comparison operators for query conditions; the LIKE variants differ only in where the wildcard
 * goes.
 */
public enum Condition {
    IS_NULL,
    IS_NOT_NULL,

    EQ,  //=
    NEQ, //!=

    GT, //>
    GE, //>=
    LT, //<
    LE, //<=

    BETWEEN, //BETWEEN
    IN,
    NOT_IN,

    LIKE(), // '%v%'
    LIKE_LEFT(), // '%v'
    LIKE_RIGHT(), // 'v%'
    NOT_LIKE(), // NOT LIKE '%v%'
    NOT_LIKE_LEFT(), // NOT LIKE '%v'
    NOT_LIKE_RIGHT(), // NOT LIKE 'v%'

    REGEXP,  //REGEXP 'v'
    NOT_REGEXP, //NOT REGEXP 'v'
}
