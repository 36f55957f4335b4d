package com.obrato.app.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.obrato.app.graphql.type.AppointmentParticipantFeedback

/**
 * Reads and writes the enum as its raw schema string. A value this build does not know reads
 * as UNKNOWN__ instead of failing the whole response.
 */
public object AppointmentParticipantFeedback_ResponseAdapter : Adapter<AppointmentParticipantFeedback> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AppointmentParticipantFeedback {
    // A null from the reader fails here, since the adapter only returns non-null values.
    val rawValue = reader.nextString()!!
    return AppointmentParticipantFeedback.safeValueOf(rawValue)
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AppointmentParticipantFeedback,
  ) {
    // The raw schema string is written, which is the same form fromJson accepts as input.
    writer.value(value.rawValue)
  }
}
