/*
 * Describes a GraphQL query that fetches one appointment by ID, optionally at a timestamp, with
 * its organization and start date. Apollo uses id, document and name to identify the operation. It
 * calls serializeVariables to write appointmentID and timestamp through the variables adapter, and
 * adapter to parse the response into Data, Appointment and Organization.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AppointmentNotificationQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AppointmentNotificationQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AppointmentNotificationQuerySelections
import java.time.Instant

/**
 * timestamp defaults to Optional.Absent, so callers may pass only appointmentID, and Absent is a
 * different value from Optional.Present(null).
 */
data class AppointmentNotificationQuery(
  val appointmentID: Int,
  val timestamp: Optional<String?> = Optional.Absent
) : Query<AppointmentNotificationQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AppointmentNotificationQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = AppointmentNotificationQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data", type = com.obrato.app.graphql.type.Query.type
      )
      .selections(AppointmentNotificationQuerySelections.__root)
      .build()

  /**
   * appointment is nullable, so callers must handle a response that carries no appointment.
   */
  data class Data(
    val appointment: Appointment?
  ) : Query.Data

  data class Appointment(
    val id: Int,
    val name: String,
    val description: String,
    val organization: Organization,
    val startDate: Instant,
    val __typename: String
  )

  data class Organization(
    val name: String,
    val avatarURL: String?,
    val id: Int,
    val __typename: String
  )

  companion object {
    const val OPERATION_ID: String =
        "250d64293218c339b15f2e458b3449538e73ea07525f89a0340171be56f2728c"

    /**
     * Each variable sign is written as ${'$'} so it stays literal and does not start a Kotlin
     * string template, and the document's field list must match the properties of Appointment and
     * Organization.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query AppointmentNotification(${'$'}appointmentID: Int!, ${'$'}timestamp: String) { appointment(appointmentID: ${'$'}appointmentID, timestamp: ${'$'}timestamp) { id name description organization { name avatarURL id __typename } startDate __typename } }"

    const val OPERATION_NAME: String = "AppointmentNotification"
  }
}
