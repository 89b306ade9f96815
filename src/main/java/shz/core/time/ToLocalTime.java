/*
 * Converts timestamps, date-times, instants, epoch milliseconds, dates, strings and arbitrary
 * objects to a LocalTime, with null for null or unconvertible input. The Object overload routes by
 * runtime type to the typed overloads. The CharSequence overload tries this class's formatters
 * first, then the sibling converters' parsers, and takes the first non-null result. Points in time
 * are read through Timestamp.toLocalDateTime, which uses the JVM default zone.
 */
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
 * 时间-LocalTime
 *
 */
public final class ToLocalTime {
	private ToLocalTime() {
		throw new IllegalStateException();
	}

	/**
	 * Shared by every caller and replaceable at run time through setFormatters; from(String) tries
	 * the entries in array order.
	 */
	private static DateTimeFormatter[] FORMATTERS = { TimeHelp.TIME_PATTERN, TimeHelp.TIME_PATTERN2 };

	/**
	 *           LocalTime格式
	 * <p>
	 *           默认值：{@link TimeHelp#TIME_PATTERN}, {@link TimeHelp#TIME_PATTERN2}
	 */
	public static void setFormatters(DateTimeFormatter[] formatters) {
		// The array is stored as passed, not copied, so later edits to it change parsing. Input
		// that NullHelp.nonEmpty rejects keeps the current formatters.
		if (NullHelp.nonEmpty(formatters)) FORMATTERS = formatters;
	}

	public static LocalTime from(Timestamp timestamp) {
		return timestamp == null ? null : timestamp.toLocalDateTime().toLocalTime();
	}

	public static LocalTime from(ZonedDateTime zdt) {
		return zdt == null ? null : zdt.toLocalTime();
	}

	public static LocalTime from(LocalDateTime ldt) {
		return ldt == null ? null : ldt.toLocalTime();
	}

	public static LocalTime from(Instant instant) {
		// Epoch-based values are shown in the default zone: epoch millisecond 0 gives 08:00 under
		// a UTC+8 default.
		return instant == null ? null : Timestamp.from(instant).toLocalDateTime().toLocalTime();
	}

	public static LocalTime from(Long timestamp) {
		return timestamp == null ? null : Timestamp.from(Instant.ofEpochMilli(timestamp))
				.toLocalDateTime()
				.toLocalTime();
	}

	public static LocalTime from(LocalDate ld) {
		// A date has no time of day, so any non-null date maps to midnight.
		return ld == null ? null : LocalTime.MIN;
	}

	public static LocalTime from(Date date) {
		return date == null ? null : Timestamp.from(Instant.ofEpochMilli(date.getTime()))
				.toLocalDateTime()
				.toLocalTime();
	}

	/**
	 * 分析字符串
	 */
	static LocalTime from(String s) {
		// The first formatter that parses wins, and a DateTimeParseException moves on to the next
		// one. Null means none matched.
		for (DateTimeFormatter formatter : FORMATTERS) {
			try {
				return LocalTime.parse(s, formatter);
			} catch (DateTimeParseException e) {
				// 尝试解析下一个
			}
		}
		return null;
	}

	public static LocalTime from(CharSequence cs) {
		if (NullHelp.isBlank(cs)) return null;
		String s = cs.toString();
		LocalTime result;
		// Each step falls through on null, so this order sets precedence when several parsers
		// could accept the same text.
		if ((result = from(s)) != null) {
			return result;
		}
		if ((result = from(ToTimestamp.from(s))) != null) {
			return result;
		}
		if ((result = from(ToZonedDateTime.from(s))) != null) {
			return result;
		}
		if ((result = from(ToLocalDateTime.from(s))) != null) {
			return result;
		}
		if ((result = from(ToInstant.from(s))) != null) {
			return result;
		}
		if ((result = from(ToLong.from(s))) != null) {
			return result;
		}
		if ((result = from(ToLocalDate.from(s))) != null) {
			return result;
		}
		return null;
	}

	/**
	 * obj转LocalTime
	 */
	public static LocalTime from(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof LocalTime) {
			return (LocalTime) obj;
		}
		// Timestamp subclasses Date, so it must be tested first; the Date branch would drop digits
		// below the millisecond.
		if (obj instanceof Timestamp) {
			return from((Timestamp) obj);
		}
		if (obj instanceof ZonedDateTime) {
			return from((ZonedDateTime) obj);
		}
		if (obj instanceof LocalDateTime) {
			return from((LocalDateTime) obj);
		}
		if (obj instanceof Instant) {
			return from((Instant) obj);
		}
		if (obj instanceof Long) {
			return from((Long) obj);
		}
		if (obj instanceof LocalDate) {
			return from((LocalDate) obj);
		}
		if (obj instanceof Date) {
			return from((Date) obj);
		}
		if (obj instanceof CharSequence) {
			return from((CharSequence) obj);
		}
		return null;
	}
}
