package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Raw strings match schema names exactly, so lookup is case-sensitive.
 */
enum class FeedbackState(
  val rawValue: String,
) {
  RESPONDED("RESPONDED"),

  WAITING("WAITING"),

  TIMEDOUT("TIMEDOUT"),

  SWITCHED("SWITCHED"),

  UNAVAILABLE("UNAVAILABLE"),

  /**
   * An enum value of [FeedbackState] unknown to the current Apollo Kotlin version.
   * You should update your Apollo Kotlin version.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * Order and content must match knownValues, which also leaves out UNKNOWN__.
     */
    val type: EnumType = EnumType(
        name = "FeedbackState",
        listOf(
          "RESPONDED",
          "WAITING",
          "TIMEDOUT",
          "SWITCHED",
          "UNAVAILABLE"
        )
    )

    /**
     * Safe method mapping a [rawValue] to a value of [FeedbackState].
     * New values added to the enum will be represented as [UNKNOWN__].
     */
    fun safeValueOf(rawValue: String) = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__

    /**
     * All the known values of [FeedbackState]. This excludes [UNKNOWN__].
     */
    fun knownValues(): Array<FeedbackState> = arrayOf(
        RESPONDED,
        WAITING,
        TIMEDOUT,
        SWITCHED,
        UNAVAILABLE
    )
  }
}
