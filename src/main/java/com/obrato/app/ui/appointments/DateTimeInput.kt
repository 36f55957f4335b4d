/*
 * Says which of four date-time values an input sets.
 */
package com.obrato.app.ui.appointments

internal enum class DateTimeInput {
    START,
    END,
    NOTIFICATION,
    RECURRENCE_END,
}
