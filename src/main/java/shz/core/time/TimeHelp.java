package shz.core.time;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * 时间工具类
 */
public final class TimeHelp {
    /**
     * Throws so that even a reflective call cannot create an instance; every member is static.
     */
    private TimeHelp() {
        throw new IllegalStateException();
    }

    /**
     * 用于格式化日期: yyyy-MM-dd
     */
    public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * 用于格式化日期: yyyyMMdd
     */
    public static final DateTimeFormatter DATE_PATTERN2 = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * 用于格式化时间: HH:mm:ss
     */
    public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * 用于格式化时间: HHmmss
     */
    public static final DateTimeFormatter TIME_PATTERN2 = DateTimeFormatter.ofPattern("HHmmss");
    /**
     * 用于格式化日期时间: yyyy-MM-dd HH:mm:ss
     */
    public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * 用于格式化日期时间: yyyyMMddHHmmss
     */
    public static final DateTimeFormatter DATE_TIME_PATTERN2 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * 用于格式化: 有固定规则的日期时间字符串
     */
    public static final DateTimeFormatter FULL_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxxxx'['VV']'");

    /**
     * 格式化 {@link Timestamp}
     *
     * @param timestamp {@link Timestamp}
     * @param pattern   格式器
     * @return 字符串
     */
    public static String format(Timestamp timestamp, DateTimeFormatter pattern) {
        // Goes through LocalDateTime, so a null timestamp gives null, and the pattern must not ask
        // for zone or offset fields.
        return format(ToLocalDateTime.from(timestamp), pattern);
    }

    /**
     * 格式化 {@link Timestamp}
     *
     * @param timestamp {@link Timestamp}
     * @return 字符串
     */
    public static String format(Timestamp timestamp) {
        return format(timestamp, DATE_TIME_PATTERN);
    }

    /**
     * 格式化 {@link ZonedDateTime}
     *
     * @param zdt     {@link ZonedDateTime}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(ZonedDateTime zdt, DateTimeFormatter pattern) {
        return zdt == null ? null : zdt.format(pattern);
    }

    /**
     * 格式化 {@link ZonedDateTime}
     *
     * @param zdt {@link ZonedDateTime}
     * @return 字符串
     */
    public static String format(ZonedDateTime zdt) {
        // FULL_PATTERN needs an offset and a zone id, so it is the default only here; the other
        // types would throw with it.
        return format(zdt, FULL_PATTERN);
    }

    /**
     * 格式化 {@link LocalDateTime}
     *
     * @param ldt     {@link LocalDateTime}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(LocalDateTime ldt, DateTimeFormatter pattern) {
        return ldt == null ? null : ldt.format(pattern);
    }

    /**
     * 格式化 {@link LocalDateTime}
     *
     * @param ldt {@link LocalDateTime}
     * @return 字符串
     */
    public static String format(LocalDateTime ldt) {
        return format(ldt, DATE_TIME_PATTERN);
    }

    /**
     * 格式化 {@link Instant}
     *
     * @param instant {@link Instant}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(Instant instant, DateTimeFormatter pattern) {
        // The instant becomes wall time in the JVM default zone, so the same instant prints
        // differently on machines set to other zones.
        return format(ToLocalDateTime.from(instant), pattern);
    }

    /**
     * 格式化 {@link Instant}
     *
     * @param instant {@link Instant}
     * @return 字符串
     */
    public static String format(Instant instant) {
        return format(instant, DATE_TIME_PATTERN);
    }

    /**
     * 格式化 {@link Long}
     *
     * @param timestamp {@link Long}
     * @param pattern   格式器
     * @return 字符串
     */
    public static String format(Long timestamp, DateTimeFormatter pattern) {
        // The value is read as epoch milliseconds and shown in the JVM default zone; null gives
        // null.
        return format(ToLocalDateTime.from(timestamp), pattern);
    }

    /**
     * 格式化 {@link Long}
     *
     * @param timestamp {@link Long}
     * @return 字符串
     */
    public static String format(Long timestamp) {
        return format(timestamp, DATE_TIME_PATTERN);
    }

    /**
     * 格式化 {@link LocalDate}
     *
     * @param ld      {@link LocalDate}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(LocalDate ld, DateTimeFormatter pattern) {
        // Null gives null. A pattern with time fields, such as DATE_TIME_PATTERN, throws here
        // because a date has no hours.
        return ld == null ? null : ld.format(pattern);
    }

    /**
     * 格式化 {@link LocalDate}
     *
     * @param ld {@link LocalDate}
     * @return 字符串
     */
    public static String format(LocalDate ld) {
        return format(ld, DATE_PATTERN);
    }

    /**
     * 格式化 {@link Date}
     *
     * @param date    {@link Date}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(Date date, DateTimeFormatter pattern) {
        // Shown in the JVM default zone, as in the Instant overload.
        return format(ToLocalDateTime.from(date), pattern);
    }

    /**
     * 格式化 {@link Date}
     *
     * @param date {@link Date}
     * @return 字符串
     */
    public static String format(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /**
     * 格式化 {@link LocalTime}
     *
     * @param lt      {@link LocalTime}
     * @param pattern 格式器
     * @return 字符串
     */
    public static String format(LocalTime lt, DateTimeFormatter pattern) {
        // A pattern with date fields throws here because a time has no year.
        return lt == null ? null : lt.format(pattern);
    }

    /**
     * 格式化 {@link LocalTime}
     *
     * @param lt {@link LocalTime}
     * @return 字符串
     */
    public static String format(LocalTime lt) {
        return format(lt, TIME_PATTERN);
    }

    // transform

    /**
     * 将 {@link ZonedDateTime} 转为 目标时区的 {@link ZonedDateTime}
     *
     * @param zdt {@link ZonedDateTime}
     * @param des 目标 {@link ZoneId}
     * @return 目标 {@link ZonedDateTime}
     */
    public static ZonedDateTime transform(ZonedDateTime zdt, ZoneId des) {
        // Keeps the instant and changes the wall time; for example, 12:00 at +08:00 becomes 04:00
        // at UTC.
        return zdt == null ? null : zdt.withZoneSameInstant(des);
    }

    /**
     * 将 {@link LocalDateTime} 转为 目标时区的 {@link LocalDateTime}
     *
     * @param ldt {@link LocalDateTime}
     * @param src 原 {@link ZoneId}
     * @param des 目标 {@link ZoneId}
     * @return 目标 {@link LocalDateTime}
     */
    public static LocalDateTime transform(LocalDateTime ldt, ZoneId src, ZoneId des) {
        // The wall time is read in src, moved to the same instant in des, and the offset is
        // dropped; for example, 12:00 with src +08:00 and des UTC gives 04:00.
        return ToLocalDateTime.from(transform(ToZonedDateTime.from(ldt, src), des));
    }

    /**
     * 将 {@link LocalDateTime} 转为 目标时区的 {@link LocalDateTime}
     *
     * @param ldt {@link LocalDateTime}
     * @param des 目标 {@link ZoneId}
     * @return 目标 {@link LocalDateTime}
     */
    public static LocalDateTime transform(LocalDateTime ldt, ZoneId des) {
        // Uses the JVM default zone as the source, so the result depends on the machine's zone
        // setting.
        return transform(ldt, ZoneId.systemDefault(), des);
    }

    /**
     * 将 {@link LocalDate} 转为 目标时区的 {@link LocalDate}
     *
     * @param ld  {@link LocalDate}
     * @param src 原 {@link ZoneId}
     * @param des 目标 {@link ZoneId}
     * @return 目标 {@link LocalDate}
     */
    public static LocalDate transform(LocalDate ld, ZoneId src, ZoneId des) {
        // Only the date of the shifted value is kept, so the result can differ from ld by a day
        // when the two offsets differ.
        return ToLocalDate.from(transform(ToZonedDateTime.from(ld, src), des));
    }

    /**
     * 将 {@link LocalDate} 转为 目标时区的 {@link LocalDate}
     *
     * @param ld  {@link LocalDate}
     * @param des 目标 {@link ZoneId}
     * @return 目标 {@link LocalDate}
     */
    public static LocalDate transform(LocalDate ld, ZoneId des) {
        return transform(ld, ZoneId.systemDefault(), des);
    }

    /**
     * between 2 of {@link Temporal}
     *
     * @param unit 需要的单位
     * @param t1   start
     * @param t2   end
     * @return 时间差内指定单位数
     */
    public static long between(ChronoUnit unit, Temporal t1, Temporal t2) {
        // Counts whole units, truncated toward zero, and is negative when t2 is before t1; for
        // example, HOURS from 10:00 to 12:59 is 2. t2 is converted to t1's type first, and this
        // throws if that is not possible.
        return unit.between(t1, t2);
    }

    /**
     * 必须同种类型
     *
     * @param t1 {@link Temporal}
     * @param t2 {@link Temporal}
     * @return {@link Duration}
     */
    public static Duration between(Temporal t1, Temporal t2) {
        // Both values need second-level fields. LocalDate has none, so dates throw here and need
        // the Period overload. The result is negative when t2 precedes t1.
        return Duration.between(t1, t2);
    }

    /**
     * @param ld1 {@link LocalDate}
     * @param ld2 {@link LocalDate}
     * @return {@link Period}
     */
    public static Period between(LocalDate ld1, LocalDate ld2) {
        // ld2 is exclusive. The result is in years, months and days, and it is negative when ld2
        // precedes ld1.
        return Period.between(ld1, ld2);
    }

    /**
     * 是否闰年
     *
     * @param year 年
     * @return 分支结果
     */
    public static boolean isLeap(int year) {
        // Gregorian rule: 2000 is a leap year, 1900 is not, and 2024 is. Java's % keeps the sign,
        // but a zero remainder stays zero, so negative years follow the same rule.
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
    }

    /**
     * 返回指定月份的总天数
     *
     * @param leapYear 是否闰年
     * @param month    月 (1-12)
     * @return 当月天数
     */
    public static int monthDays(boolean leapYear, int month) {
        // month is not checked. Every value other than 2, 4, 6, 9 and 11, including 0 or 13,
        // returns 31.
        switch (month) {
            case 2:
                return leapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
        }
        return 31;
    }

    /**
     * 获取当天的开始时间
     *
     * @param ld {@link LocalDate}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime atStartOfDay(LocalDate ld) {
        // LocalTime.MIN is 00:00, the inclusive start of the day.
        return LocalDateTime.of(ld, LocalTime.MIN);
    }

    /**
     * 获取当天的开始时间
     *
     * @param ldt {@link LocalDateTime}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime atStartOfDay(LocalDateTime ldt) {
        // Unlike the format methods, this has no null check; a null ldt throws
        // NullPointerException.
        return atStartOfDay(ldt.toLocalDate());
    }

    /**
     * 获取当天的结束时间
     *
     * @param ld {@link LocalDate}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime atEndOfDay(LocalDate ld) {
        // LocalTime.MAX is 23:59:59.999999999, so the value is the last nanosecond that still
        // belongs to the day.
        return LocalDateTime.of(ld, LocalTime.MAX);
    }

    /**
     * 获取当天的结束时间
     *
     * @param ldt {@link LocalDateTime}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime atEndOfDay(LocalDateTime ldt) {
        return atEndOfDay(ldt.toLocalDate());
    }

    // temporal adjusters

    /**
     * next {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate next(LocalDate ld, DayOfWeek dayOfWeek) {
        // Strictly after: if ld already falls on dayOfWeek, the result is seven days later.
        return ld.with(TemporalAdjusters.next(dayOfWeek));
    }

    /**
     * next {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime next(LocalDateTime ldt, DayOfWeek dayOfWeek) {
        // Only the date moves; the time of day is kept.
        return ldt.with(TemporalAdjusters.next(dayOfWeek));
    }

    /**
     * nextOrSame {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate nextOrSame(LocalDate ld, DayOfWeek dayOfWeek) {
        // Returns ld unchanged when it already falls on dayOfWeek.
        return ld.with(TemporalAdjusters.nextOrSame(dayOfWeek));
    }

    /**
     * nextOrSame {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime nextOrSame(LocalDateTime ldt, DayOfWeek dayOfWeek) {
        return ldt.with(TemporalAdjusters.nextOrSame(dayOfWeek));
    }

    /**
     * previous {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate previous(LocalDate ld, DayOfWeek dayOfWeek) {
        // Strictly before: a matching ld gives the date seven days earlier.
        return ld.with(TemporalAdjusters.previous(dayOfWeek));
    }

    /**
     * previous {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime previous(LocalDateTime ldt, DayOfWeek dayOfWeek) {
        return ldt.with(TemporalAdjusters.previous(dayOfWeek));
    }

    /**
     * previousOrSame {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate previousOrSame(LocalDate ld, DayOfWeek dayOfWeek) {
        return ld.with(TemporalAdjusters.previousOrSame(dayOfWeek));
    }

    /**
     * previousOrSame {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime previousOrSame(LocalDateTime ldt, DayOfWeek dayOfWeek) {
        return ldt.with(TemporalAdjusters.previousOrSame(dayOfWeek));
    }

    /**
     * 当月第几周的 {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param n         当月几周
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate dayOfWeekInMonth(LocalDate ld, int n, DayOfWeek dayOfWeek) {
        // n counts occurrences of dayOfWeek, not calendar weeks; for example, n = 2 with MONDAY
        // gives the second Monday. n = -1 gives the last one, 0 gives the last one of the previous
        // month, and an n past the month's count runs into the next month.
        return ld.with(TemporalAdjusters.dayOfWeekInMonth(n, dayOfWeek));
    }

    /**
     * 当月第几周的 {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param n         当月几周
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime dayOfWeekInMonth(LocalDateTime ldt, int n, DayOfWeek dayOfWeek) {
        return ldt.with(TemporalAdjusters.dayOfWeekInMonth(n, dayOfWeek));
    }

    /**
     * 当月最后一周的 {@link DayOfWeek}
     *
     * @param ld        {@link LocalDate}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDate}
     */
    public static LocalDate lastInMonth(LocalDate ld, DayOfWeek dayOfWeek) {
        // Gives the last occurrence of dayOfWeek in ld's month, which can be up to six days before
        // the month ends.
        return ld.with(TemporalAdjusters.lastInMonth(dayOfWeek));
    }

    /**
     * 当月最后一周的 {@link DayOfWeek}
     *
     * @param ldt       {@link LocalDateTime}
     * @param dayOfWeek {@link DayOfWeek}
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime lastInMonth(LocalDateTime ldt, DayOfWeek dayOfWeek) {
        return ldt.with(TemporalAdjusters.lastInMonth(dayOfWeek));
    }
}
