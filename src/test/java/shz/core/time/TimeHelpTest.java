/*
 * Exercises the time conversion and formatting helpers against one fixed moment, 2024-01-02
 * 03:04:05, so every parse, epoch-millisecond round trip and format call must agree on the same
 * value. The second half checks zone shifting, unit differences, leap-year rules and next-weekday
 * lookup.
 */
package shz.core.time;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeHelpTest {

    @Test
    void convertsAndFormatsDatesAndTimes() {
        LocalDateTime ldt = LocalDateTime.of(2024, 1, 2, 3, 4, 5);
        assertEquals(ldt, ToLocalDateTime.from("20240102030405"));
        assertEquals(ldt, ToLocalDateTime.from("2024-01-02 03:04:05"));
        assertEquals(LocalDate.of(2024, 1, 2), ToLocalDate.from("2024-01-02"));
        assertEquals(LocalTime.of(3, 4, 5), ToLocalTime.from((Object) "03:04:05"));
        // These epoch millis feed the later Object, Date, Timestamp and Instant checks, so
        // converting to millis and back must use the same zone each way.
        long millis = ToLong.from(ldt);
        assertEquals(ldt, ToLocalDateTime.from((Object) millis));
        assertEquals(ldt, ToLocalDateTime.from(new Date(millis)));
        assertEquals(new Timestamp(millis), ToTimestamp.from((Object) ldt));
        assertEquals(Instant.ofEpochMilli(millis), ToInstant.from((Object) ldt));
        assertEquals(millis, ToDate.from((Object) "2024-01-02 03:04:05").getTime());

        assertEquals("2024-01-02 03:04:05", TimeHelp.format(ldt));
        assertEquals("20240102", TimeHelp.format(LocalDate.of(2024, 1, 2), TimeHelp.DATE_PATTERN2));
        ZonedDateTime noon8 = ZonedDateTime.of(2024, 1, 2, 12, 0, 0, 0, ZoneOffset.ofHours(8));
        // 12:00 at +08:00 is 04:00 in UTC.
        assertEquals(4, TimeHelp.transform(noon8, ZoneId.of("UTC")).getHour());
        assertEquals(LocalDateTime.of(2024, 1, 2, 4, 0),
                TimeHelp.transform(LocalDateTime.of(2024, 1, 2, 12, 0), ZoneOffset.ofHours(8), ZoneOffset.UTC));
        // 10:00 to 12:59 is 2 hours 59 minutes, and the expected 2 shows that partial hours are
        // dropped.
        assertEquals(2, TimeHelp.between(ChronoUnit.HOURS, LocalTime.of(10, 0), LocalTime.of(12, 59)));
        assertTrue(TimeHelp.isLeap(2024));
        assertEquals(29, TimeHelp.monthDays(true, 2));
        // 2024-01-02 is a Tuesday, so the next Monday is six days later.
        assertEquals(LocalDate.of(2024, 1, 8), TimeHelp.next(LocalDate.of(2024, 1, 2), DayOfWeek.MONDAY));
    }
}
