package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.obrato.app.graphql.AlarmQuery

/**
 * Writes the query variables; only toJson is usable, since variables are sent and never read
 * back.
 */
public object AlarmQuery_VariablesAdapter : Adapter<AlarmQuery> {
  /**
   * Calling fromJson always throws; the variables are only ever serialized.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AlarmQuery = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AlarmQuery,
  ) {
    writer.name("alarmID")
    // alarmID is mandatory and always comes first in the JSON object.
    IntAdapter.toJson(writer, customScalarAdapters, value.alarmID)
    // An absent updateForUser is left out of the JSON; a present null is written as an explicit null.
    if (value.updateForUser is Optional.Present) {
      writer.name("updateForUser")
      // The present() adapter writes the Boolean held inside Optional.Present, which may itself be
      // null.
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.updateForUser)
    }
  }
}
