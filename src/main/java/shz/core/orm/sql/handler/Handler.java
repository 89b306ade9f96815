/*
 * Renders Java values into SQL text by appending to a caller's StringBuilder, returning nothing.
 * value picks one rendering per ValueType: a "?" placeholder, a quoted literal, a backtick-wrapped
 * identifier, or raw toString text. values applies the same choice to a whole collection with a
 * delimiter, prefix and suffix. Placeholder output ignores the value itself, so only the count of
 * values shapes the text.
 */
package shz.core.orm.sql.handler;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import shz.core.NullHelp;
import shz.core.StringHelp;
import shz.core.ToString;
import shz.core.orm.sql.ValueType;

/**
 * 处理器
 */
interface Handler {

    // region value

    /**
     * 预编译占位符
     * @param sb sb
     */
    default void placeholder(StringBuilder sb) {

        // Writes one marker and ignores any value; value uses this for PLACEHOLDER, and values
        // uses the sized overload instead.
        sb.append('?');

    }

    /**
     * 预编译占位符
     * @param sb sb
     * @param size 个数
     * @param delimiter 分割字符
     * @param prefix 前缀
     * @param suffix 后缀
     */
    default void placeholder(StringBuilder sb, int size, CharSequence delimiter, CharSequence prefix,
	                            CharSequence suffix) {

        // The question marks go through sb::append, so ToString.repeat writes directly into sb;
        // values passes the collection size as size.
        ToString.repeat(sb::append, "?", size, delimiter, prefix, suffix);

    }

    /**
     * 转义
     * @param sb sb
     * @param val val
     */
    default void escape(StringBuilder sb, Object val) {

        // Null becomes the unquoted keyword null, and booleans and numbers go in unquoted. Date
        // and time types are turned into Timestamp or Time text inside single quotes; a LocalDate
        // is taken at midnight (LocalTime.MIN), and a Date goes through its epoch millis.
        if (val == null)
            sb.append("null");
        else if (val instanceof Boolean || val instanceof Number)
            sb.append(val);
        else if (val instanceof ZonedDateTime)
            sb
                .append('\'')
                .append(Timestamp.from(((ZonedDateTime) val).toInstant()))
                .append('\'');
        else if (val instanceof LocalDateTime)
            sb
                .append('\'')
                .append(Timestamp.valueOf((LocalDateTime) val))
                .append('\'');
        else if (val instanceof Instant)
            sb
                .append('\'')
                .append(Timestamp.from((Instant) val))
                .append('\'');
        else if (val instanceof LocalDate)
            sb
                .append('\'')
                .append(Timestamp.valueOf(LocalDateTime.of((LocalDate) val, LocalTime.MIN)))
                .append('\'');
        else if (val instanceof Date)
            sb
                .append('\'')
                .append(Timestamp.from(Instant.ofEpochMilli(((Date) val).getTime())))
                .append('\'');
        else if (val instanceof LocalTime)
            sb
                .append('\'')
                .append(Time.valueOf((LocalTime) val))
                .append('\'');
        else {
            // Any other type is quoted as its toString text.
            sb.append('\'');
            String s = val.toString();
            // When StringHelp.escape returns false, the text is appended unchanged.
            if (!StringHelp.escape(sb::append, sb::append, s, '\''))
                sb.append(s);
            sb.append('\'');
        }

    }

    /**
     * 包装
     * @param sb sb
     * @param val val
     */
    default void wrap(StringBuilder sb, Object val) {

        // A null val appends `null`, because StringBuilder.append(Object) writes "null".
        sb.append('`').append(val).append('`');

    }

    /**
     * 值
     * @param sb sb
     * @param val val
     * @param type 类型
     */
    default void value(StringBuilder sb, Object val, ValueType type) {

        // Any type other than these three falls to the default and appends val raw; rand relies on
        // this with NORMAL to embed its subquery text.
        switch (type) {
            case PLACEHOLDER:
                placeholder(sb);
                break;
            case ESCAPE:
                escape(sb, val);
                break;
            case WRAP:
                wrap(sb, val);
                break;
            default:
                sb.append(val);
                break;
        }

    }

    /**
     * 多个值
     * @param sb sb
     * @param vals vals
     * @param type 类型
     * @param delimiter 分割字符
     * @param prefix 前缀
     * @param suffix 后缀
     */
    default void values(StringBuilder sb, Collection<?> vals, ValueType type, CharSequence delimiter,
	                       CharSequence prefix, CharSequence suffix) {

        // A null or empty collection appends nothing, not even the prefix and suffix.
        if (NullHelp.isEmpty(vals))
            return;
        // Only the collection size matters here; the elements are not read.
        if (type == ValueType.PLACEHOLDER)
            placeholder(sb, vals.size(), delimiter, prefix, suffix);
        else {
            sb.append(prefix);
            Iterator<?> i = vals.iterator();
            // The first element is written before the loop so that delimiters land only between
            // elements; for example, ["a","b"] with WRAP, ",", "(" and ")" gives (`a`,`b`).
            switch (type) {
                case ESCAPE:
                    escape(sb, i.next());
                    while (i.hasNext()) {
                        sb.append(delimiter);
                        escape(sb, i.next());
                    }
                    break;
                case WRAP:
                    wrap(sb, i.next());
                    while (i.hasNext()) {
                        sb.append(delimiter);
                        wrap(sb, i.next());
                    }
                    break;
                default:
                    sb.append(i.next());
                    while (i.hasNext()) {
                        sb.append(delimiter);
                        sb.append(i.next());
                    }
                    break;
            }
            sb.append(suffix);
        }

    }

    // endregion

}
