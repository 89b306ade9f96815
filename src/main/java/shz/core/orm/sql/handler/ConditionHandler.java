package shz.core.orm.sql.handler;

import java.util.Collection;

import shz.core.NullHelp;
import shz.core.model.Range;
import shz.core.orm.sql.ValueType;

/**
 * 条件处理器
 */
public interface ConditionHandler extends Handler {

    /**
     * IS NULL
     * @param sb sb
     */
    default void isNull(StringBuilder sb) {

        sb.append(" IS NULL");

    }

    /**
     * IS NOT NULL
     * @param sb sb
     */
    default void isNotNull(StringBuilder sb) {

        sb.append(" IS NOT NULL");

    }

    // region eq

    /**
     * =
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void eq(StringBuilder sb, Object val, ValueType type) {

        // The comparison operators add no surrounding spaces, so a wrapped column followed by this
        // gives "`a`=?".
        sb.append('=');
        value(sb, val, type);

    }

    /**
     * <>
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void neq(StringBuilder sb, Object val, ValueType type) {

        sb.append("<>");
        value(sb, val, type);

    }

    /**
     * >
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void gt(StringBuilder sb, Object val, ValueType type) {

        sb.append('>');
        value(sb, val, type);

    }

    /**
     * >=
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void ge(StringBuilder sb, Object val, ValueType type) {

        sb.append(">=");
        value(sb, val, type);

    }

    /**
     * <
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void lt(StringBuilder sb, Object val, ValueType type) {

        sb.append('<');
        value(sb, val, type);

    }

    /**
     * <=
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void le(StringBuilder sb, Object val, ValueType type) {

        sb.append("<=");
        value(sb, val, type);

    }
    // endregion

    // region between

    /**
     * BETWEEN
     * @param sb sb
     * @param range 范围
     * @param type 类型
     */
    default void between(StringBuilder sb, Range<?> range, ValueType type) {

        // A null range, or one whose isEmpty() is true, appends nothing, so the caller is left
        // with a bare column and no operator.
        if (range == null || range.isEmpty())
            return;
        // One blank end turns into an inclusive one-sided comparison, matching BETWEEN's inclusive
        // bounds; for example, min blank and max 10 gives "<=10".
        if (NullHelp.isBlank(range.getMin()))
            le(sb, range.getMax(), type);
        else if (NullHelp.isBlank(range.getMax()))
            ge(sb, range.getMin(), type);
        else {
            // min-max
            sb
                .append(" BETWEEN ");
            value(sb, range.getMin(), type);
            sb
                .append(" AND ");
            value(sb, range.getMax(), type);
        }

    }

    /**
     * BETWEEN
     * @param sb sb
     */
    default void between(StringBuilder sb) {

        // This always emits two '?', so the caller must bind exactly two values, min first and max
        // second.
        sb
            .append(" BETWEEN ");
        placeholder(sb);
        sb
            .append(" AND ");
        placeholder(sb);

    }

    // endregion

    // region in

    /**
     * IN
     * @param sb sb
     * @param vals vals
     * @param type 类型
     */
    default void in(StringBuilder sb, Collection<?> vals, ValueType type) {

        int size;

        // A single value becomes "=" instead of "IN(x)"; when NullHelp.size gives 0, nothing is
        // appended.
        if ((size = NullHelp.size(vals)) == 1)
            eq(sb, vals.iterator().next(), type);
        else if (size > 1) {
            sb
                .append(" IN");
            values(sb, vals, type, ",", "(", ")");
        }

    }

    /**
     * IN
     * @param sb sb
     * @param size 个数
     */
    default void in(StringBuilder sb, int size) {

        // This mirrors the collection form, so the '?' count equals size: 1 gives "=?", 3 gives "
        // IN(?,?,?)", and 0 or less appends nothing. The caller must bind exactly size values.
        if (size == 1)
            eq(sb, null, ValueType.PLACEHOLDER);
        else if (size > 1) {
            sb
                .append(" IN");
            placeholder(sb, size, ",", "(", ")");
        }

    }

    /**
     * NOT IN
     * @param sb sb
     * @param vals vals
     * @param type 类型
     */
    default void notIn(StringBuilder sb, Collection<?> vals, ValueType type) {

        int size;

        // A single value becomes "<>" instead of "NOT IN(x)"; a size of 0 appends nothing.
        if ((size = NullHelp.size(vals)) == 1)
            neq(sb, vals.iterator().next(), type);
        else if (size > 1) {
            sb
                .append(" NOT IN");
            values(sb, vals, type, ",", "(", ")");
        }

    }

    /**
     * NOT IN
     * @param sb sb
     * @param size 个数
     */
    default void notIn(StringBuilder sb, int size) {

        // Same shape as in(sb, size): 1 gives "<>?", and a larger size gives " NOT IN(?,...)".
        if (size == 1)
            neq(sb, null, ValueType.PLACEHOLDER);
        else if (size > 1) {
            sb
                .append(" NOT IN");
            placeholder(sb, size, ",", "(", ")");
        }

    }

    // endregion

    // region like

    /**
     * LIKE CONCAT('%',right,'%')
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void like(StringBuilder sb, Object val, ValueType type) {

        // The '%' wildcards are added by CONCAT in the database, so a bound value stays free of
        // them. For example, ESCAPE of abc gives " LIKE CONCAT('%','abc','%')". Any '%' or '_'
        // inside the value still acts as a wildcard.
        sb
            .append(" LIKE CONCAT('%',");
        value(sb, val, type);
        sb
            .append(",'%')");

    }

    /**
     * LIKE CONCAT('%',right)
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void likeLeft(StringBuilder sb, Object val, ValueType type) {

        // Only a leading '%' is added, so this matches text that ends with the value.
        sb
            .append(" LIKE CONCAT('%',");
        value(sb, val, type);
        sb.append(')');

    }

    /**
     * LIKE CONCAT(right,'%')
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void likeRight(StringBuilder sb, Object val, ValueType type) {

        // Only a trailing '%' is added, so this matches text that starts with the value.
        sb
            .append(" LIKE CONCAT(");
        value(sb, val, type);
        sb
            .append(",'%')");

    }

    /**
     * NOT LIKE CONCAT('%',right,'%')
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void notLike(StringBuilder sb, Object val, ValueType type) {

        sb
            .append(" NOT LIKE CONCAT('%',");
        value(sb, val, type);
        sb
            .append(",'%')");

    }

    /**
     * NOT LIKE CONCAT('%',right)
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void notLikeLeft(StringBuilder sb, Object val, ValueType type) {

        sb
            .append(" NOT LIKE CONCAT('%',");
        value(sb, val, type);
        sb.append(')');

    }

    /**
     * NOT LIKE CONCAT(right,'%')
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void notLikeRight(StringBuilder sb, Object val, ValueType type) {

        sb
            .append(" NOT LIKE CONCAT(");
        value(sb, val, type);
        sb
            .append(",'%')");

    }

    // endregion

    // region regexp

    /**
     * REGEXP
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void regexp(StringBuilder sb, Object val, ValueType type) {

        sb
            .append(" REGEXP ");
        value(sb, val, type);

    }

    /**
     * NOT REGEXP
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void notRegexp(StringBuilder sb, Object val, ValueType type) {

        sb
            .append(" NOT REGEXP ");
        value(sb, val, type);

    }

    // endregion

}
