package com.obrato.app.ui.appointments

/**
 * Lists how a recurrence stops: never, at a date, or after a count.
 */
enum class RecurrenceEnd {
    NEVER,
    DATE,
    COUNT,
}
