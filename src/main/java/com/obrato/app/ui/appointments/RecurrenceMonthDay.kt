package com.obrato.app.ui.appointments

/**
 * DATE is 0. FIRST to FOURTH are 1 to 4, and LAST to FOURTH_TO_LAST are -1 to -4, so the sign
 * gives the direction of counting.
 */
enum class RecurrenceMonthDay(val value: Int) {
    DATE(0),
    FIRST(1),
    SECOND(2),
    THIRD(3),
    FOURTH(4),
    LAST(-1),
    SECOND_TO_LAST(-2),
    THIRD_TO_LAST(-3),
    FOURTH_TO_LAST(-4),
}
