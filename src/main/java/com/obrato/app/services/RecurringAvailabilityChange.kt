/*
 * Maps a weekly availability switch from JSON and turns its weekday and time of day into UTC
 * instants. Both date methods read changeTime as H:mm:ss and match changeDay to a DayOfWeek by
 * name, so a malformed time or an unmatched name makes them throw.
 */
package com.obrato.app.services

import com.google.gson.annotations.SerializedName
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

data class RecurringAvailabilityChange(
    @SerializedName("id") val id: Int?,
    @SerializedName("userID") val userID: Int,
    @SerializedName("organizationID") val organizationID: Int,
    @SerializedName("active") val active: Boolean,
    @SerializedName("changeDay") val changeDay: Weekday,
    @SerializedName("changeTime") val changeTime: String,
    @SerializedName("changeStatus") val changeStatus: AvailabilityChangeStatus
) {
    /**
     * Convenience conversion of changeStatus to a Boolean.
     */
    fun changeStatusAsBoolean(): Boolean {
        // Any status other than AVAILABLE yields false.
        return this.changeStatus == AvailabilityChangeStatus.AVAILABLE
    }

    /**
     * Calculates the next date that the availability change will be applied based on the current date and time.
     */
    fun nextChangeDate(): Instant {
        val nowZoned = Instant.now().atZone(ZoneId.of("UTC"))
        // A time without seconds, such as 9:30, fails to parse.
        val changeTimeZoned = LocalTime.parse(changeTime, DateTimeFormatter.ofPattern("H:mm:ss").withZone(TimeZone.getTimeZone("UTC").toZoneId()))
        // Days until the target weekday, 0 to 6: a target of Monday (1) on a Friday (5) gives (1 -
        // 5 + 7) % 7 = 3.
        var changeDate = nowZoned
            .plusDays(((DayOfWeek.valueOf(changeDay.toString()).value - nowZoned.dayOfWeek.value + 7) % 7).toLong())
            .withHour(changeTimeZoned.hour)
            .withMinute(changeTimeZoned.minute)
            .withSecond(changeTimeZoned.second)
            .withNano(0)
        // On the same weekday with the time already passed, the next change is a week away.
        if (changeDate.isBefore(nowZoned)) {
            changeDate = changeDate.plusWeeks(1)
        }
        return changeDate.toInstant()
    }

    /**
     * Calculates the change date within the current week (starting Monday, UTC), shifted by the given number of weeks.
     */
    fun changeDateInWeek(addWeeks: Int): Instant {
        // Moves back to Monday of the current UTC week and keeps the time of day, so on a Sunday
        // this is six days earlier.
        val currentWeekDayZoned = Instant.now().atZone(ZoneId.of("UTC")).with(DayOfWeek.MONDAY)
        val changeTimeZoned = LocalTime.parse(changeTime, DateTimeFormatter.ofPattern("H:mm:ss").withZone(TimeZone.getTimeZone("UTC").toZoneId()))
        // From Monday the offset is the weekday value minus one, so Thursday lands three days on,
        // and the result may already lie in the past.
        return currentWeekDayZoned
            .plusDays(((DayOfWeek.valueOf(changeDay.toString()).value - currentWeekDayZoned.dayOfWeek.value + 7) % 7).toLong())
            .withHour(changeTimeZoned.hour)
            .withMinute(changeTimeZoned.minute)
            .withSecond(changeTimeZoned.second)
            .withNano(0)
            .plusWeeks(addWeeks.toLong())
            .toInstant()
    }
}
