/*
 * Maps the schema's recurrence frequency strings onto enum constants, with UNKNOWN__ catching any
 * value this version of the schema does not list.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.EnumType

public enum class AppointmentRecurrenceFrequency(
  public val rawValue: String
) {
  ONCE("ONCE"),
  DAILY("DAILY"),
  WEEKLY("WEEKLY"),
  MONTHLY("MONTHLY"),
  YEARLY("YEARLY"),
  /**
   * Synthetic field for enum values that are unknown to the current version of the schema.
   */
  UNKNOWN__("UNKNOWN__");

  public companion object {
    public val type: EnumType = EnumType("AppointmentRecurrenceFrequency",
          listOf("ONCE", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"))

    /**
     * Scans values() for an exact, case-sensitive rawValue match. For example, "HOURLY" or "daily"
     * both yield UNKNOWN__ instead of throwing as valueOf would.
     */
    public fun safeValueOf(rawValue: String): AppointmentRecurrenceFrequency = AppointmentRecurrenceFrequency.values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * Leaves out UNKNOWN__, matching the five names registered in type.
     */
    public fun knownValues(): Array<AppointmentRecurrenceFrequency> = arrayOf(ONCE, DAILY, WEEKLY, MONTHLY, YEARLY)
  }
}
