/*
 * Converts timestamps, date-times, instants, epoch milliseconds, dates, strings and arbitrary
 * objects to a ZonedDateTime, with null for null or unconvertible input. Each conversion has a
 * ZoneId variant and a variant that passes ZoneId.systemDefault(). Strings are parsed first with
 * this class's formatter list, which takes the zone from the text. Only the fallback parsers of
 * the sibling converters use the given zone. The Object overload routes by runtime type to the
 * zone-taking overloads.
 */
package shz.core.time;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import shz.core.NullHelp;

/**
 * 时间-ZonedDateTime
 *
 */
public final class ToZonedDateTime {
	private ToZonedDateTime() {
		throw new IllegalStateException();
	}

	/**
	 * Replaceable through setFormatters and shared by every caller; from(String) tries the entries
	 * in order.
	 */
	private static DateTimeFormatter[] FORMATTERS = { TimeHelp.FULL_PATTERN };

	/**
	 * ZonedDateTime格式
	 * <p>
	 * 默认值：{@link TimeHelp#FULL_PATTERN}
	 */
	public static void setFormatters(DateTimeFormatter[] formatters) {
		// The array is stored as passed. Input that NullHelp.nonEmpty rejects keeps the current
		// list.
		if (NullHelp.nonEmpty(formatters)) FORMATTERS = formatters;
	}

	public static ZonedDateTime from(Timestamp timestamp, ZoneId zone) {
		// Keeps the same instant, nanoseconds included, and only chooses the zone it is shown in.
		return timestamp == null ? null : timestamp.toInstant().atZone(zone);
	}

	public static ZonedDateTime from(Timestamp timestamp) {
		return from(timestamp, ZoneId.systemDefault());
	}

	public static ZonedDateTime from(LocalDateTime ldt, ZoneId zone) {
		// Attaches the zone to the wall-clock value rather than converting it. A time inside a
		// daylight-saving gap is moved later by the gap's length, as atZone defines.
		return ldt == null ? null : ldt.atZone(zone);
	}

	public static ZonedDateTime from(LocalDateTime ldt) {
		return from(ldt, ZoneId.systemDefault());
	}

	public static ZonedDateTime from(Instant instant, ZoneId zone) {
		return instant == null ? null : instant.atZone(zone);
	}

	public static ZonedDateTime from(Instant instant) {
		return from(instant, ZoneId.systemDefault());
	}

	public static ZonedDateTime from(Long timestamp, ZoneId zone) {
		// Epoch millisecond 0 with a UTC+8 zone gives 08:00 local time.
		return timestamp == null ? null : Instant.ofEpochMilli(timestamp).atZone(zone);
	}

	public static ZonedDateTime from(Long timestamp) {
		return from(timestamp, ZoneId.systemDefault());
	}

	public static ZonedDateTime from(LocalDate ld, ZoneId zone) {
		// Start of the day in the given zone.
		return ld == null ? null : LocalDateTime.of(ld, LocalTime.MIN).atZone(zone);
	}

	public static ZonedDateTime from(LocalDate ld) {
		return from(ld, ZoneId.systemDefault());
	}

	public static ZonedDateTime from(Date date, ZoneId zone) {
		return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(zone);
	}

	public static ZonedDateTime from(Date date) {
		return from(date, ZoneId.systemDefault());
	}

	/**
	 * 分析字符串
	 */
	static ZonedDateTime from(String s) {
		for (DateTimeFormatter formatter : FORMATTERS) {
			try {
				// The zone comes from the text itself. The first formatter that parses wins, and a
				// mismatch moves on to the next one.
				return ZonedDateTime.parse(s, formatter);
			} catch (DateTimeParseException e) {
				//尝试解析下一个
			}
		}
		return null;
	}

	public static ZonedDateTime from(CharSequence cs, ZoneId zone) {
		if (NullHelp.isBlank(cs)) return null;
		String s = cs.toString();
		ZonedDateTime result;
		// The zone argument is not applied to this first result, so a string that carries its own
		// zone keeps it.
		if ((result = from(s)) != null) {
			return result;
		}
		// Later steps place the parsed value in the given zone, and each step falls through on
		// null.
		if ((result = from(ToTimestamp.from(s), zone)) != null) {
			return result;
		}
		if ((result = from(ToLocalDateTime.from(s), zone)) != null) {
			return result;
		}
		if ((result = from(ToInstant.from(s), zone)) != null) {
			return result;
		}
		if ((result = from(ToLong.from(s), zone)) != null) {
			return result;
		}
		return from(ToLocalDate.from(s), zone);
	}

	public static ZonedDateTime from(CharSequence cs) {
		return from(cs, ZoneId.systemDefault());
	}

	/**
	 * obj转ZonedDateTime
	 */
	public static ZonedDateTime from(Object obj, ZoneId zone) {
		if (obj == null) {
			return null;
		}
		// An existing ZonedDateTime is returned unchanged and keeps its own zone, even when a
		// different zone is passed.
		if (obj instanceof ZonedDateTime) {
			return (ZonedDateTime) obj;
		}
		// Timestamp subclasses Date and is tested first so its nanoseconds survive; the Date
		// branch keeps only milliseconds.
		if (obj instanceof Timestamp) {
			return from((Timestamp) obj, zone);
		}
		if (obj instanceof LocalDateTime) {
			return from((LocalDateTime) obj, zone);
		}
		if (obj instanceof Instant) {
			return from((Instant) obj, zone);
		}
		if (obj instanceof Long) {
			return from((Long) obj, zone);
		}
		if (obj instanceof LocalDate) {
			return from((LocalDate) obj, zone);
		}
		if (obj instanceof Date) {
			return from((Date) obj, zone);
		}
		if (obj instanceof CharSequence) {
			return from((CharSequence) obj, zone);
		}
		// LocalTime and any other unlisted type end here with null.
		return null;
	}

	/**
	 * obj转ZonedDateTime
	 */
	public static ZonedDateTime from(Object obj) {
		return from(obj, ZoneId.systemDefault());
	}
}
