package com.obrato.app.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.obrato.app.graphql.type.AppointmentRecurrenceFrequency

/**
 * Reads and writes the enum as its raw schema string. A value this build does not know reads
 * as UNKNOWN__ instead of failing the whole response.
 */
public object AppointmentRecurrenceFrequency_ResponseAdapter : Adapter<AppointmentRecurrenceFrequency> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AppointmentRecurrenceFrequency {
    // A null string stops parsing with a NullPointerException instead of producing a null enum
    // value.
    val rawValue = reader.nextString()!!
    return AppointmentRecurrenceFrequency.safeValueOf(rawValue)
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AppointmentRecurrenceFrequency,
  ) {
    // This writes the schema spelling, not the Kotlin name, so what it writes reads back through
    // safeValueOf.
    writer.value(value.rawValue)
  }
}
