/*
 * Numbers the weekdays from Sunday = 0 to Saturday = 6, with UNKNOWN = -1 for any other key. The
 * companion converts both ways between these values and java.time.DayOfWeek.
 */
package com.obrato.app.services

import java.time.DayOfWeek

enum class Weekday(val value: Int) {
    SUNDAY(0),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    UNKNOWN(-1);

    companion object {
        /**
         * Parses the key as a decimal integer first. A non-numeric string throws
         * NumberFormatException instead of giving UNKNOWN, while "7" gives UNKNOWN.
         */
        fun fromKey(key: String): Weekday =
            values().firstOrNull { it.value == key.toInt() } ?: UNKNOWN

        fun fromKey(key: Int): Weekday =
            values().firstOrNull { it.value == key } ?: UNKNOWN

        /**
         * UNKNOWN maps to SUNDAY, so converting it here and back through dayOfWeekToWeekday yields
         * SUNDAY, not UNKNOWN.
         */
        fun weekdayToDayOfWeek(weekday: Weekday):  DayOfWeek =
            when (weekday) {
                SUNDAY -> DayOfWeek.SUNDAY
                MONDAY -> DayOfWeek.MONDAY
                TUESDAY -> DayOfWeek.TUESDAY
                WEDNESDAY -> DayOfWeek.WEDNESDAY
                THURSDAY -> DayOfWeek.THURSDAY
                FRIDAY -> DayOfWeek.FRIDAY
                SATURDAY -> DayOfWeek.SATURDAY
                UNKNOWN -> DayOfWeek.SUNDAY
            }

        fun dayOfWeekToWeekday(dayOfWeek: DayOfWeek):  Weekday =
            when (dayOfWeek) {
                DayOfWeek.SUNDAY -> SUNDAY
                DayOfWeek.MONDAY -> MONDAY
                DayOfWeek.TUESDAY -> TUESDAY
                DayOfWeek.WEDNESDAY -> WEDNESDAY
                DayOfWeek.THURSDAY -> THURSDAY
                DayOfWeek.FRIDAY -> FRIDAY
                DayOfWeek.SATURDAY -> SATURDAY
            }
    }
}
