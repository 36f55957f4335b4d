package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.EnumType

/**
 * A participant's answer to an appointment; unrecognised server values map to UNKNOWN__.
 */
public enum class AppointmentParticipantFeedback(
  public val rawValue: String
) {
  WAITING("WAITING"),
  ACCEPTED("ACCEPTED"),
  DECLINED("DECLINED"),
  /**
   * Synthetic field for enum values that are unknown to the current version of the schema.
   */
  UNKNOWN__("UNKNOWN__");

  public companion object {
    public val type: EnumType = EnumType("AppointmentParticipantFeedback",
          listOf("WAITING", "ACCEPTED", "DECLINED"))

    /**
     * Returns UNKNOWN__ for an unmatched string, so a new server value does not break parsing. The
     * literal "UNKNOWN__" also maps to UNKNOWN__.
     */
    public fun safeValueOf(rawValue: String): AppointmentParticipantFeedback = AppointmentParticipantFeedback.values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * UNKNOWN__ is left out, so only real schema values are returned.
     */
    public fun knownValues(): Array<AppointmentParticipantFeedback> = arrayOf(WAITING, ACCEPTED, DECLINED)
  }
}
