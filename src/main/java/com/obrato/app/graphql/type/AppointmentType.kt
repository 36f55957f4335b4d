package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Maps the schema enum by raw string; values the server adds later fall to UNKNOWN__ instead of
 * failing to parse.
 */
enum class AppointmentType(
  val rawValue: String,
) {
  UPCOMING("UPCOMING"),

  COMPLETED("COMPLETED"),

  /**
   * An enum value of [AppointmentType] unknown to the current Apollo Kotlin version.
   * You should update your Apollo Kotlin version.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * Lists only schema values, so UNKNOWN__ is never sent or validated as real.
     */
    val type: EnumType = EnumType(
        name = "AppointmentType",
        listOf(
          "UPCOMING",
          "COMPLETED"
        )
    )

    /**
     * Safe method mapping a [rawValue] to a value of [AppointmentType].
     * New values added to the enum will be represented as [UNKNOWN__].
     */
    fun safeValueOf(rawValue: String) = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * All the known values of [AppointmentType]. This excludes [UNKNOWN__].
     */
    fun knownValues(): Array<AppointmentType> = arrayOf(
        UPCOMING,
        COMPLETED
    )
  }
}
