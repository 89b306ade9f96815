package shz.core.time;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Date;

import shz.core.NullHelp;

/**
 * 一般转为 {@link Date}
 */
public final class ToDate {
    /**
     * Throws so that no instance can be created, even reflectively.
     */
    private ToDate() {
        throw new IllegalStateException();
    }

    /**
     * {@link Timestamp} to {@link Date}
     *
     * @param timestamp {@link Timestamp}
     * @return {@link Date}
     */
    public static Date from(Timestamp timestamp) {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    /**
     * {@link ZonedDateTime} to {@link Date}
     *
     * @param zdt {@link ZonedDateTime}
     * @return {@link Date}
     */
    public static Date from(ZonedDateTime zdt) {
        return zdt == null ? null : Date.from(zdt.toInstant());
    }

    /**
     * {@link LocalDateTime} to {@link Date}
     *
     * @param ldt {@link LocalDateTime}
     * @return {@link Date}
     */
    public static Date from(LocalDateTime ldt) {
        // Timestamp.valueOf reads ldt as wall time in the JVM default zone, so the resulting epoch
        // value depends on that zone.
        return ldt == null ? null : new Date(Timestamp.valueOf(ldt).getTime());
    }

    /**
     * {@link Instant} to {@link Date}
     *
     * @param instant {@link Instant}
     * @return {@link Date}
     */
    public static Date from(Instant instant) {
        return instant == null ? null : Date.from(instant);
    }

    /**
     * {@link Long} to {@link Date}
     *
     * @param timestamp {@link Long}
     * @return {@link Date}
     */
    public static Date from(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    /**
     * {@link LocalDate} to {@link Date}
     *
     * @param ld {@link LocalDate}
     * @return {@link Date}
     */
    public static Date from(LocalDate ld) {
        // Uses midnight of ld in the JVM default zone.
        return ld == null ? null : new Date(Timestamp.valueOf(LocalDateTime.of(ld, LocalTime.MIN)).getTime());
    }

    /**
     * {@link CharSequence} to {@link Date}
     *
     * @param cs {@link CharSequence}
     * @return {@link Date}
     */
    static Date from(String cs) {
        // This overload lets from(s) below bind to the more specific String version; without it,
        // that call would resolve to from(CharSequence) and recurse without end.
        LocalDateTime ldt = ToLocalDateTime.from(cs);
        return ldt == null ? null : new Date(Timestamp.valueOf(ldt).getTime());
    }

    /**
     * {@link CharSequence} to {@link Date}
     *
     * @param cs {@link CharSequence}
     * @return {@link Date}
     */
    public static Date from(CharSequence cs) {
        if (NullHelp.isBlank(cs)) {
            return null;
        }
        String s = cs.toString();
        Date result;
        // The readers are tried in this order, and the first non-null result wins. With the
        // default formatters, a 14-digit string is read as a date-time before any numeric reading.
        return (result = from(s)) != null ? result :
               (result = from(ToTimestamp.from(s))) != null ? result :
               (result = from(ToZonedDateTime.from(s))) != null ? result :
               (result = from(ToInstant.from(s))) != null ? result :
               (result = from(ToLong.from(s))) != null ? result :
               (result = from(ToLocalDate.from(s))) != null ? result :
               null;
    }

    /**
     * 理论上所有日期型对象均可返回 {@link Date}
     *
     * @param obj 数据对象
     * @return {@link Date}
     */
    public static Date from(Object obj) {
        // Date is checked first, and Timestamp extends Date, so a Timestamp comes back as the same
        // object. An Integer is not a Long, so it gives null.
        return obj == null ? null :
               obj instanceof Date ? (Date) obj :
               obj instanceof ZonedDateTime ? from((ZonedDateTime) obj) :
               obj instanceof LocalDateTime ? from((LocalDateTime) obj) :
               obj instanceof Instant ? from((Instant) obj) :
               obj instanceof Long ? from((Long) obj) :
               obj instanceof LocalDate ? from((LocalDate) obj) :
               obj instanceof CharSequence ? from((CharSequence) obj) :
               null;
    }
}
