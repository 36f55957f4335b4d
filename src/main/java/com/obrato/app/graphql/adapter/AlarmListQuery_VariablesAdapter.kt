/*
 * Serializes the variables of an AlarmListQuery into a JSON object for the request, and never
 * reads them back. It always writes "type" through the AlarmType adapter. It writes "limit" and
 * "offset" only when their Optional is Present.
 */
package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.type.adapter.AlarmType_ResponseAdapter

public object AlarmListQuery_VariablesAdapter : Adapter<AlarmListQuery> {
  /**
   * Variables only go outbound, so parsing them throws IllegalStateException rather than building
   * a query.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AlarmListQuery = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AlarmListQuery,
  ) {
    writer.name("type")
    AlarmType_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
    // An Absent limit leaves the key out, while Present(null) writes "limit": null through the
    // present() wrapper.
    if (value.limit is Optional.Present) {
      writer.name("limit")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.limit)
    }
    if (value.offset is Optional.Present) {
      writer.name("offset")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.offset)
    }
  }
}
