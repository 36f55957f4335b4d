package com.obrato.app.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.obrato.app.graphql.type.AppointmentType

/**
 * Reads and writes the enum as its raw schema string. A value this build does not know reads
 * as UNKNOWN__ instead of failing the whole response.
 */
public object AppointmentType_ResponseAdapter : Adapter<AppointmentType> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AppointmentType {
    // The !! rejects a null from the reader; only non-null enum values come out.
    val rawValue = reader.nextString()!!
    return AppointmentType.safeValueOf(rawValue)
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AppointmentType,
  ) {
    // The raw schema string is written, so it matches the input that fromJson accepts.
    writer.value(value.rawValue)
  }
}
