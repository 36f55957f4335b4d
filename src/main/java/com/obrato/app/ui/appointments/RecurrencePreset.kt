/*
 * Lists the recurrence choices: once, daily through yearly, or CUSTOM.
 */
package com.obrato.app.ui.appointments

enum class RecurrencePreset {
    ONCE,
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    CUSTOM,
}
