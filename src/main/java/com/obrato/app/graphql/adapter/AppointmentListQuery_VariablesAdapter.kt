/*
 * Writes the query's variables to JSON; reading them back is not supported, and fromJson throws
 * IllegalStateException. The type variable is always written, while limit and offset are written
 * only when they are Optional.Present, so an absent value leaves its key out entirely.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")

package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.present
import com.obrato.app.graphql.AppointmentListQuery

// @formatter:off
object AppointmentListQuery_VariablesAdapter : com.apollographql.apollo3.api.Adapter<AppointmentListQuery> {

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery = throw IllegalStateException("Input type used in output position")
    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery) {
        writer.name("type")
        com.obrato.app.graphql.type.adapter.AppointmentType_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
        // Present(null) still writes "limit": null through NullableIntAdapter, which differs from
        // leaving the key out; offset follows the same rule below.
        if (value.limit is com.apollographql.apollo3.api.Optional.Present) {
          writer.name("limit")
          com.apollographql.apollo3.api.NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.limit)
        }
        if (value.offset is com.apollographql.apollo3.api.Optional.Present) {
          writer.name("offset")
          com.apollographql.apollo3.api.NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.offset)
        }
    }
}
