/*
 * Defines a GraphQL query that fetches the user's appointments of one type, with optional paging
 * by limit and offset, as an Apollo Kotlin Query. The client uses id, document and name to
 * identify the operation, and serializeVariables to write the three variables through the
 * variables adapter. It then parses the response with adapter into the nested Data classes, which
 * run from the appointment list down to each participant's user.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AppointmentListQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AppointmentListQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AppointmentListQuerySelections
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.AppointmentType
import java.time.Instant

data class AppointmentListQuery(
  val type: AppointmentType,
  val limit: Optional<Int?> = Optional.Absent,
  val offset: Optional<Int?> = Optional.Absent,
) : Query<AppointmentListQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    AppointmentListQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = AppointmentListQuery_ResponseAdapter.Data.obj()

  /**
   * The root field is named data and typed as the schema's Query, with the selections of this
   * operation beneath it.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data", com.obrato.app.graphql.type.Query.type).selections(AppointmentListQuerySelections.__root).build()

  data class Data(
    val appointmentsForUser: AppointmentsForUser?,
  ) : Query.Data

  data class AppointmentsForUser(
    val totalAppointments: Int,
    val appointments: List<Appointment?>,
  )

  data class Appointment(
    val id: Int,
    val organization: Organization,
    val name: String,
    val startDate: Instant,
    val endDate: Instant,
    val participants: List<Participant?>,
    val __typename: String,
  )

  data class Organization(
    val name: String,
    val avatarURL: String?,
    val id: Int,
    val __typename: String,
  )

  data class Participant(
    val user: User?,
    val feedback: AppointmentParticipantFeedback,
  )

  data class User(
    val id: Int,
    val __typename: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "6185882707d5dc1e729087e7e37ddf671047bd6ea724256cd65e8adada3deac5"

    /**
     * Each ${'$'} yields a literal dollar sign so Kotlin does not read $type or $limit as string
     * templates.
     */
    val OPERATION_DOCUMENT: String
      get() = "query AppointmentList(${'$'}type: AppointmentType!, ${'$'}limit: Int, ${'$'}offset: Int) { appointmentsForUser(type: ${'$'}type, limit: ${'$'}limit, offset: ${'$'}offset) { totalAppointments appointments { id organization { name avatarURL id __typename } name startDate endDate participants { user { id __typename } feedback } __typename } } }"

    const val OPERATION_NAME: String = "AppointmentList"
  }
}
