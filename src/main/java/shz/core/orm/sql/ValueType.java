/*
 * Selects how SqlBuilder condition methods hand a value to SqlHandler; NORMAL and PLACEHOLDER are
 * their defaults.
 */
package shz.core.orm.sql;

public enum ValueType {
    NORMAL,
    PLACEHOLDER,
    ESCAPE,
    WRAP
    ;
}
