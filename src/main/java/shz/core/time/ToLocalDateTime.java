package shz.core.time;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import shz.core.NullHelp;

/**
 * 一般转为 {@link LocalDateTime}
 */
public final class ToLocalDateTime {
    private ToLocalDateTime() {
        throw new IllegalStateException();
    }

    /**
     * Tried in array order, and each formatter needs the whole text. A value with milliseconds
     * fails the first two and matches the third. A date with no time matches none and is read
     * later as midnight.
     */
    private static DateTimeFormatter[] FORMATTERS = new DateTimeFormatter[]{
            TimeHelp.DATE_TIME_PATTERN, TimeHelp.DATE_TIME_PATTERN2,
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"),
            DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"),
    };

    /**
     * 设置全局用于解析 {@link CharSequence} 的规则
     *
     * @param formatters 格式化器
     */
    public static void setFormatters(DateTimeFormatter[] formatters) {
        // An array that nonEmpty rejects keeps the current formatters. The given array is stored
        // by reference, not copied.
        if (NullHelp.nonEmpty(formatters)) {
            FORMATTERS = formatters;
        }
    }

    /**
     * {@link Timestamp} to {@link LocalDateTime}
     *
     * @param timestamp {@link Timestamp}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toLocalDateTime();
    }

    /**
     * {@link ZonedDateTime} to {@link LocalDateTime}
     *
     * @param zdt {@link ZonedDateTime}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(ZonedDateTime zdt) {
        return zdt == null ? null : zdt.toLocalDateTime();
    }

    /**
     * {@link Instant} to {@link LocalDateTime}
     *
     * @param instant {@link Instant}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(Instant instant) {
        // Gives wall time in the JVM default zone; nanoseconds are kept through Timestamp.
        return instant == null ? null : Timestamp.from(instant).toLocalDateTime();
    }

    /**
     * {@link Long} to {@link LocalDateTime}
     *
     * @param timestamp {@link Long}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(Long timestamp) {
        // Epoch milliseconds are shown as wall time in the JVM default zone.
        return timestamp == null ? null : Timestamp.from(Instant.ofEpochMilli(timestamp)).toLocalDateTime();
    }

    /**
     * {@link LocalDate} to {@link LocalDateTime}
     *
     * @param ld {@link LocalDate}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(LocalDate ld) {
        // Gives midnight at the start of ld.
        return ld == null ? null : LocalDateTime.of(ld, LocalTime.MIN);
    }

    /**
     * {@link Date} to {@link LocalDateTime}
     *
     * @param date {@link Date}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(Date date) {
        return date == null ? null : Timestamp.from(Instant.ofEpochMilli(date.getTime())).toLocalDateTime();
    }

    /**
     * {@link CharSequence} to {@link LocalDateTime}
     *
     * @param cs {@link CharSequence}
     * @return {@link LocalDateTime}
     */
    static LocalDateTime from(String cs) {
        for (DateTimeFormatter formatter : FORMATTERS) {
            try {
                // Returns at the first formatter that accepts the whole text; a failure falls
                // through to the next formatter.
                return LocalDateTime.parse(cs, formatter);
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    /**
     * {@link CharSequence} to {@link LocalDateTime}
     *
     * @param cs {@link CharSequence}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(CharSequence cs) {
        if (NullHelp.isBlank(cs)) {
            return null;
        }
        String s = cs.toString();
        LocalDateTime result;
        // The LocalDate reader runs last, so date-only text becomes midnight. A value read as
        // ZonedDateTime keeps its own wall time, while an Instant reading is shifted to the JVM
        // default zone.
        return (result = from(s)) != null ? result :
               (result = from(ToTimestamp.from(s))) != null ? result :
               (result = from(ToZonedDateTime.from(s))) != null ? result :
               (result = from(ToInstant.from(s))) != null ? result :
               (result = from(ToLong.from(s))) != null ? result :
               (result = from(ToLocalDate.from(s))) != null ? result :
               null;
    }

    /**
     * 理论上所有日期型对象均可返回 {@link LocalDateTime}
     *
     * @param obj 数据对象
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime from(Object obj) {
        // Timestamp must stay before Date, its superclass, to reach the Timestamp overload. An
        // Integer is not a Long, so it gives null.
        return obj == null ? null :
               obj instanceof LocalDateTime ? (LocalDateTime) obj :
               obj instanceof Timestamp ? from((Timestamp) obj) :
               obj instanceof ZonedDateTime ? from((ZonedDateTime) obj) :
               obj instanceof Instant ? from((Instant) obj) :
               obj instanceof Long ? from((Long) obj) :
               obj instanceof LocalDate ? from((LocalDate) obj) :
               obj instanceof Date ? from((Date) obj) :
               obj instanceof CharSequence ? from((CharSequence) obj) :
               null;
    }
}
