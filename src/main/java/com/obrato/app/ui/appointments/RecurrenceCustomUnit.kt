/*
 * Lists the four units a custom recurrence can repeat by.
 */
package com.obrato.app.ui.appointments

enum class RecurrenceCustomUnit {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
}
