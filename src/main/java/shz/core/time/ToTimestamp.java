/*
 * Converts date-time values, epoch milliseconds, strings and arbitrary objects to
 * java.sql.Timestamp, with null for null or unconvertible input. The CharSequence overload tries
 * Timestamp's own text format first and then the sibling converters' parsers. The Object overload
 * routes by runtime type. Zone-less inputs are read in the JVM default zone.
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
 * 时间-Timestamp
 *
 */
public final class ToTimestamp {

	private ToTimestamp() {
		throw new IllegalStateException();
	}

	public static Timestamp from(ZonedDateTime zdt) {
		return zdt == null ? null : Timestamp.from(zdt.toInstant());
	}

	public static Timestamp from(LocalDateTime ldt) {
		return ldt == null ? null : Timestamp.valueOf(ldt);
	}

	public static Timestamp from(Instant instant) {
		return instant == null ? null : Timestamp.from(instant);
	}

	public static Timestamp from(Long timestamp) {
		return timestamp == null ? null : Timestamp.from(Instant.ofEpochMilli(timestamp));
	}

	public static Timestamp from(LocalDate ld) {
		// Midnight of the given date in the default zone.
		return ld == null ? null : Timestamp.valueOf(LocalDateTime.of(ld, LocalTime.MIN));
	}

	public static Timestamp from(Date date) {
		return date == null ? null : Timestamp.from(Instant.ofEpochMilli(date.getTime()));
	}

	/**
	 * 分析字符串
	 */
	static Timestamp from(String s) {
		try {
			// Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...]. Other
			// text throws IllegalArgumentException, which becomes null so the chain in
			// from(CharSequence) continues.
			return Timestamp.valueOf(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Timestamp from(CharSequence cs) {
		if (NullHelp.isBlank(cs)) return null;
		String s = cs.toString();
		Timestamp result;
		if ((result = from(s)) != null) {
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
		// Here epoch milliseconds come after the date-time parsers, while ToLong tries the number
		// first.
		if ((result = from(ToLong.from(s))) != null) {
			return result;
		}
		return from(ToLocalDate.from(s));
	}

	/**
	 * obj转timestamp
	 */
	public static Timestamp from(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Timestamp) {
			// Returned as-is, so the caller shares the same mutable Timestamp object.
			return (Timestamp) obj;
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
		// Timestamp instances never reach this branch, because the Timestamp subclass is returned
		// above.
		if (obj instanceof Date) {
			return from((Date) obj);
		}
		if (obj instanceof CharSequence) {
			return from((CharSequence) obj);
		}
		return null;
	}

}
