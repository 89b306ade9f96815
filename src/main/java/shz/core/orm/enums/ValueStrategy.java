/*
 * Four named policies for value handling: default, not null, not empty, not blank.
 */
package shz.core.orm.enums;

public enum ValueStrategy {
    DEFAULT,
    NOT_NULL,
    NOT_EMPTY,
    NOT_BLANK,
}
