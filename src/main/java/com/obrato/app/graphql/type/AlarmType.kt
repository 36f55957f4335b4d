package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Schema enum, with UNKNOWN__ as a fallback for server values this build does not know.
 */
public enum class AlarmType(
  public val rawValue: String
) {
  ALL("ALL"),
  ALARMED("ALARMED"),
  /**
   * Synthetic field for enum values that are unknown to the current version of the schema.
   */
  UNKNOWN__("UNKNOWN__");

  public companion object {
    /**
     * The schema value list leaves out UNKNOWN__, which exists only on the client.
     */
    public val type: EnumType = EnumType("AlarmType",
          listOf("ALL", "ALARMED"))

    /**
     * Returns UNKNOWN__ for any unrecognised string instead of throwing, as valueOf would.
     */
    public fun safeValueOf(rawValue: String): AlarmType = AlarmType.values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    public fun knownValues(): Array<AlarmType> = arrayOf(ALL, ALARMED)
  }
}
