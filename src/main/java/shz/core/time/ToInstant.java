package shz.core.time;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import shz.core.NullHelp;

/**
 * 一般转为 {@link Instant}
 */
public final class ToInstant {
    /**
     * Throws so that no instance can be created, even reflectively.
     */
    private ToInstant() {
        throw new IllegalStateException();
    }

    /**
     * {@link Timestamp} to {@link Instant}
     *
     * @param timestamp {@link Timestamp}
     * @return {@link Instant}
     */
    public static Instant from(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.toInstant();
    }

    /**
     * {@link ZonedDateTime} to {@link Instant}
     *
     * @param zdt {@link ZonedDateTime}
     * @return {@link Instant}
     */
    public static Instant from(ZonedDateTime zdt) {
        return zdt == null ? null : zdt.toInstant();
    }

    /**
     * {@link LocalDateTime} to {@link Instant}
     *
     * @param ldt {@link LocalDateTime}
     * @return {@link Instant}
     */
    public static Instant from(LocalDateTime ldt) {
        // The wall time is read in the JVM default zone.
        return ldt == null ? null : Timestamp.valueOf(ldt).toInstant();
    }

    /**
     * {@link Long} to {@link Instant}
     *
     * @param timestamp {@link Long}
     * @return {@link Instant}
     */
    public static Instant from(Long timestamp) {
        // The value is epoch milliseconds, not seconds.
        return timestamp == null ? null : Instant.ofEpochMilli(timestamp);
    }

    /**
     * {@link LocalDate} to {@link Instant}
     *
     * @param ld {@link LocalDate}
     * @return {@link Instant}
     */
    public static Instant from(LocalDate ld) {
        return ld == null ? null : Timestamp.valueOf(LocalDateTime.of(ld, LocalTime.MIN)).toInstant();
    }

    /**
     * {@link Date} to {@link Instant}
     *
     * @param date {@link Date}
     * @return {@link Instant}
     */
    public static Instant from(Date date) {
        return date == null ? null : Instant.ofEpochMilli(date.getTime());
    }

    /**
     * {@link CharSequence} to {@link Instant}
     *
     * @param cs {@link CharSequence}
     * @return {@link Instant}
     */
    static Instant from(String cs) {
        try {
            // Only ISO instant text with an offset, such as a trailing Z, parses. Anything else
            // returns null instead of throwing, so the fallbacks in from(CharSequence) can run.
            return Instant.parse(cs);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * {@link CharSequence} to {@link Instant}
     *
     * @param cs {@link CharSequence}
     * @return {@link Instant}
     */
    public static Instant from(CharSequence cs) {
        if (NullHelp.isBlank(cs)) {
            return null;
        }
        String s = cs.toString();
        Instant result;
        // The first non-null result wins. ISO instant text is handled by Instant.parse first,
        // while plain local date-time text is placed in the JVM default zone.
        return (result = from(s)) != null ? result :
               (result = from(ToTimestamp.from(s))) != null ? result :
               (result = from(ToZonedDateTime.from(s))) != null ? result :
               (result = from(ToLocalDateTime.from(s))) != null ? result :
               (result = from(ToLong.from(s))) != null ? result :
               (result = from(ToLocalDate.from(s))) != null ? result :
               null;
    }

    /**
     * 理论上所有日期型对象均可返回 {@link Instant}
     *
     * @param obj 数据对象
     * @return {@link Instant}
     */
    public static Instant from(Object obj) {
        // Timestamp is checked before Date, its superclass. Its own path keeps nanoseconds, while
        // the Date path keeps only milliseconds.
        return obj == null ? null :
               obj instanceof Instant ? (Instant) obj :
               obj instanceof Timestamp ? from((Timestamp) obj) :
               obj instanceof ZonedDateTime ? from((ZonedDateTime) obj) :
               obj instanceof LocalDateTime ? from((LocalDateTime) obj) :
               obj instanceof Long ? from((Long) obj) :
               obj instanceof LocalDate ? from((LocalDate) obj) :
               obj instanceof Date ? from((Date) obj) :
               obj instanceof CharSequence ? from((CharSequence) obj) :
               null;
    }
}
