/*
 * Checks two availability rules on the plain JVM. One is nextChangeDate of a weekly recurring
 * change; the other is filterRecurringChangesInsideScheduledJobs, which drops recurring changes
 * that fall inside a scheduled absence. recurring builds a change from an instant read in UTC, so
 * the date returned can be compared with that instant.
 */
package com.obrato.app.services

import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The availability rules the availability screens rest on (plain JVM, no Android). */
class AvailabilityRulesTest {
    /**
     * Weekday.valueOf needs Weekday's names to match java.time's DayOfWeek names. The hour is not
     * zero-padded, so nine o'clock gives 9:05:00 and the afternoon gives 14:30:00.
     */
    private fun recurring(at: Instant, status: AvailabilityChangeStatus = AvailabilityChangeStatus.UNAVAILABLE): RecurringAvailabilityChange {
        val utc = at.atZone(ZoneOffset.UTC)
        val day = Weekday.valueOf(utc.dayOfWeek.name)
        return RecurringAvailabilityChange(1, 1, 0, true, day, "%d:%02d:%02d".format(utc.hour, utc.minute, utc.second), status)
    }

    @Test
    fun nextChangeDateIsTheComingWeekdayAndTimeNeverInThePast() {
        // Truncated to seconds, since the time string keeps whole seconds only.
        val inTwoDays = Instant.now().plus(Duration.ofDays(2)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
        assertEquals(inTwoDays, recurring(inTwoDays).nextChangeDate())
        // A time earlier today rolls on to the same weekday next week.
        val anHourAgo = Instant.now().minus(Duration.ofHours(1)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
        val next = recurring(anHourAgo).nextChangeDate()
        assertTrue(next.isAfter(Instant.now()))
        // The rolled-on date is exactly seven days after the instant it was built from.
        assertEquals(Duration.ofDays(7), Duration.between(anHourAgo, next))
    }

    @Test
    fun recurringChangesInsideAScheduledAbsenceAreDropped() {
        val now = Instant.now()
        val absence = listOf(
            ScheduledAvailabilityChange(1, 1, now.plus(Duration.ofDays(1)), AvailabilityChangeStatus.UNAVAILABLE),
            ScheduledAvailabilityChange(2, 1, now.plus(Duration.ofDays(3)), AvailabilityChangeStatus.AVAILABLE))
        val inside = recurring(now.plus(Duration.ofDays(2)))
        val outside = recurring(now.plus(Duration.ofDays(4)))
        // inside, at day 2, lies between the unavailable change at day 1 and the available change
        // at day 3. outside, at day 4, lies after both, so only outside remains.
        assertEquals(listOf(outside), filterRecurringChangesInsideScheduledJobs(listOf(inside, outside), absence))
        // A first scheduled change to "available" means the user is away until then.
        val back = listOf(ScheduledAvailabilityChange(3, 1, now.plus(Duration.ofDays(3)), AvailabilityChangeStatus.AVAILABLE))
        assertEquals(listOf(outside), filterRecurringChangesInsideScheduledJobs(listOf(inside, outside), back))
    }
}
