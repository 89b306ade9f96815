/*
 * Converts date-time values, strings and arbitrary objects to epoch milliseconds, with null for
 * null or unconvertible input. The Object overload routes by runtime type. The CharSequence
 * overload reads the text as a number first, then tries the sibling converters' parsers in a fixed
 * order. Zone-less values are placed in the JVM default zone by Timestamp.valueOf.
 */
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
 * 时间-long
 *
 */
public final class ToLong {

	private ToLong() {
		throw new IllegalStateException();
	}

	public static Long from(Timestamp timestamp) {
		return timestamp == null ? null : timestamp.getTime();
	}

	public static Long from(ZonedDateTime zdt) {
		return zdt == null ? null : zdt.toInstant().toEpochMilli();
	}

	public static Long from(LocalDateTime ldt) {
		// Read in the default zone, so the same LocalDateTime gives different values on machines
		// with different zones.
		return ldt == null ? null : Timestamp.valueOf(ldt).getTime();
	}

	public static Long from(Instant instant) {
		return instant == null ? null : instant.toEpochMilli();
	}

	public static Long from(LocalDate ld) {
		// Counts from the start of the day in the default zone.
		return ld == null ? null : Timestamp.valueOf(LocalDateTime.of(ld, LocalTime.MIN)).getTime();
	}

	public static Long from(Date date) {
		return date == null ? null : date.getTime();
	}

	/**
	 * 分析字符串
	 */
	static Long from(String s) {
		try {
			// Accepts only an optional sign and decimal digits within long range. "1000" gives
			// 1000, while "1e3" or anything past Long.MAX_VALUE yields null.
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Long from(CharSequence cs) {
		if (NullHelp.isBlank(cs)) return null;
		String s = cs.toString();
		Long result;
		// Numeric text is tried before any date parser, so a string that parses as a long is
		// always taken as epoch milliseconds.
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
		return from(ToLocalDate.from(s));
	}

	/**
	 * obj转timestamp
	 */
	public static Long from(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Long) {
			return (Long) obj;
		}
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
		if (obj instanceof LocalDate) {
			return from((LocalDate) obj);
		}
		if (obj instanceof Date) {
			return from((Date) obj);
		}
		if (obj instanceof CharSequence) {
			return from((CharSequence) obj);
		}
		// LocalTime and any other unlisted type end here with null.
		return null;
	}
}
