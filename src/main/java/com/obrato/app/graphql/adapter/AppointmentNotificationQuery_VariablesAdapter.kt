package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.obrato.app.graphql.AppointmentNotificationQuery

/**
 * Writes the query variables; only toJson is usable, since variables are sent and never read
 * back.
 */
public object AppointmentNotificationQuery_VariablesAdapter : Adapter<AppointmentNotificationQuery> {
  /**
   * Calling fromJson always throws, since these variables are never read from JSON.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AppointmentNotificationQuery = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AppointmentNotificationQuery,
  ) {
    writer.name("appointmentID")
    // appointmentID is mandatory, so it is written unconditionally.
    IntAdapter.toJson(writer, customScalarAdapters, value.appointmentID)
    // An absent timestamp is left out of the JSON; a present null is written as an explicit null.
    if (value.timestamp is Optional.Present) {
      writer.name("timestamp")
      // present() unwraps Optional.Present, so the String inside is written, or a JSON null when
      // it holds null.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.timestamp)
    }
  }
}
