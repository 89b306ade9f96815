package shz.core.time;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import shz.core.NullHelp;

/**
 * 一般转为 {@link LocalDate}
 */
public final class ToLocalDate {
    private ToLocalDate() {
        throw new IllegalStateException();
    }

    /**
     * setFormatters replaces the whole array. The order is the priority, because parsing stops at
     * the first formatter that accepts the text.
     */
    private static DateTimeFormatter[] FORMATTERS = new DateTimeFormatter[]{
            TimeHelp.DATE_PATTERN, TimeHelp.DATE_PATTERN2
    };

    /**
     * 设置全局用于解析 {@link CharSequence} 的规则
     *
     * @param formatters 格式化器
     */
    public static void setFormatters(DateTimeFormatter[] formatters) {
        // An array that nonEmpty rejects leaves the current formatters in place. The given array
        // is stored by reference, so later changes to it change parsing everywhere.
        if (NullHelp.nonEmpty(formatters)) {
            FORMATTERS = formatters;
        }
    }

    /**
     * {@link Timestamp} to {@link LocalDate}
     *
     * @param timestamp {@link Timestamp}
     * @return {@link LocalDate}
     */
    public static LocalDate from(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toLocalDateTime().toLocalDate();
    }

    /**
     * {@link ZonedDateTime} to {@link LocalDate}
     *
     * @param zdt {@link ZonedDateTime}
     * @return {@link LocalDate}
     */
    public static LocalDate from(ZonedDateTime zdt) {
        return zdt == null ? null : zdt.toLocalDate();
    }

    /**
     * {@link LocalDateTime} to {@link LocalDate}
     *
     * @param ldt {@link LocalDateTime}
     * @return {@link LocalDate}
     */
    public static LocalDate from(LocalDateTime ldt) {
        return ldt == null ? null : ldt.toLocalDate();
    }

    /**
     * {@link Instant} to {@link LocalDate}
     *
     * @param instant {@link Instant}
     * @return {@link LocalDate}
     */
    public static LocalDate from(Instant instant) {
        // The date is taken in the JVM default zone, so an instant near midnight gives different
        // dates on machines in different zones.
        return instant == null ? null : Timestamp.from(instant).toLocalDateTime().toLocalDate();
    }

    /**
     * {@link Long} to {@link LocalDate}
     *
     * @param timestamp {@link Long}
     * @return {@link LocalDate}
     */
    public static LocalDate from(Long timestamp) {
        return timestamp == null ? null : Timestamp.from(Instant.ofEpochMilli(timestamp)).toLocalDateTime().toLocalDate();
    }

    /**
     * {@link Date} to {@link LocalDate}
     *
     * @param date {@link Date}
     * @return {@link LocalDate}
     */
    public static LocalDate from(Date date) {
        return date == null ? null : Timestamp.from(Instant.ofEpochMilli(date.getTime())).toLocalDateTime().toLocalDate();
    }

    /**
     * {@link CharSequence} to {@link LocalDate}
     *
     * @param cs {@link CharSequence}
     * @return {@link LocalDate}
     */
    static LocalDate from(String cs) {
        // Each formatter must consume the whole text, so a date followed by a time fails here and
        // is left to the fallbacks in from(CharSequence).
        for (DateTimeFormatter formatter : FORMATTERS) {
            try {
                return LocalDate.parse(cs, formatter);
            } catch (DateTimeParseException ignored) {
            }
        }
        // Reached when no formatter matches; parse errors are swallowed so callers can try other
        // readers.
        return null;
    }

    /**
     * {@link CharSequence} to {@link LocalDate}
     *
     * @param cs {@link CharSequence}
     * @return {@link LocalDate}
     */
    public static LocalDate from(CharSequence cs) {
        if (NullHelp.isBlank(cs)) {
            return null;
        }
        String s = cs.toString();
        LocalDate result;
        // Any time part from the later readers is dropped; for example, text with a date and a
        // time gives only its date.
        return (result = from(s)) != null ? result :
               (result = from(ToTimestamp.from(s))) != null ? result :
               (result = from(ToZonedDateTime.from(s))) != null ? result :
               (result = from(ToLocalDateTime.from(s))) != null ? result :
               (result = from(ToInstant.from(s))) != null ? result :
               (result = from(ToLong.from(s))) != null ? result :
               null;
    }

    /**
     * 理论上所有日期型对象均可返回 {@link LocalDate}
     *
     * @param obj 数据对象
     * @return {@link LocalDate}
     */
    public static LocalDate from(Object obj) {
        // Timestamp must stay before Date, its superclass, so it reaches the Timestamp overload.
        // An Integer is not a Long, so it gives null.
        return obj == null ? null :
               obj instanceof LocalDate ? (LocalDate) obj :
               obj instanceof Timestamp ? from((Timestamp) obj) :
               obj instanceof ZonedDateTime ? from((ZonedDateTime) obj) :
               obj instanceof LocalDateTime ? from((LocalDateTime) obj) :
               obj instanceof Instant ? from((Instant) obj) :
               obj instanceof Long ? from((Long) obj) :
               obj instanceof Date ? from((Date) obj) :
               obj instanceof CharSequence ? from((CharSequence) obj) :
               null;
    }
}
