/*
 * Defines a GraphQL query, built on the Apollo Kotlin API, that fetches one appointment by numeric
 * ID, with an optional timestamp, and the typed classes its response is parsed into. Apollo
 * identifies the operation through id, document and name. It writes the two variables through the
 * variables adapter, and it parses the response JSON into Data through adapter(). The field shapes
 * in OPERATION_DOCUMENT must stay in step with the nested data classes, since the response adapter
 * fills those classes field by field.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AppointmentQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AppointmentQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AppointmentQuerySelections
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.AppointmentRecurrenceFrequency
import java.time.Instant

/**
 * The Absent default separates leaving timestamp unset from passing Optional.Present(null) as an
 * explicit null.
 */
data class AppointmentQuery(
    val appointmentID: Int,
    val timestamp: Optional<String?> = Optional.Absent
) : Query<AppointmentQuery.Data> {

    companion object {
        const val OPERATION_ID: String = "7779d46da942d9a5c7bbd506cd4f3c42dd547bb7326632065e2fca5ad1db929a"
        const val OPERATION_NAME: String = "Appointment"
        /**
         * The declared variable types, Int! and nullable String, match appointmentID and
         * timestamp. Both displayName selections pass orderBySurname: true.
         */
        val OPERATION_DOCUMENT: String
          get() = "query Appointment(${'$'}appointmentID: Int!, ${'$'}timestamp: String) { appointment(appointmentID: ${'$'}appointmentID, timestamp: ${'$'}timestamp) { id organization { name avatarURL id __typename } name description creator { displayName(orderBySurname: true) avatarURL id __typename } startDate endDate participants { user { id displayName(orderBySurname: true) avatarURL __typename } feedback feedbackMessage } recurrence { frequency interval days week count until cancellations } __typename } }"
    }

    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT


    override fun name(): String = OPERATION_NAME

    /**
     * Delegates to the variables adapter, which writes this instance's appointmentID and
     * timestamp.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        AppointmentQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the Data adapter so it reads a JSON object.
     */
    override fun adapter(): Adapter<Data> = AppointmentQuery_ResponseAdapter.Data.obj()

    /**
     * Builds the selection tree rooted at the schema's Query type from the generated selections.
     */
    override fun rootField(): CompiledField {
      return CompiledField.Builder(
        name = "data",
        type = com.obrato.app.graphql.type.Query.type
      )
        .selections(AppointmentQuerySelections.__root)
        .build()
    }

    /**
     * appointment is null whenever the response carries null for that field.
     */
    data class Data(
        val appointment: AppointmentQuery.Appointment?
    ) : Query.Data

    data class Appointment(
        val id: Int,
        val organization: Organization,
        val name: String,
        val description: String,
        val creator: Creator?,
        val startDate: Instant,
        val endDate: Instant,
        val participants: List<Participant?>,
        val recurrence: Recurrence?,
        val __typename: String
    )

    data class Organization(
        val name: String,
        val avatarURL: String?,
        val id: Int,
        val __typename: String
    )

    data class Creator(
        val displayName: String?,
        val avatarURL: String?,
        val id: Int,
        val __typename: String
    )

    /**
     * participants may hold null entries, and a participant's user may also be null, so callers
     * must check both.
     */
    data class Participant(
        val user: AppointmentQuery.User?,
        val feedback: AppointmentParticipantFeedback,
        val feedbackMessage: String?
    )

    data class User(
        val id: Int,
        val displayName: String?,
        val avatarURL: String?,
        val __typename: String
    )

    /**
     * days and cancellations may be null as a whole and may also contain null elements.
     */
    data class Recurrence(
        val frequency: AppointmentRecurrenceFrequency,
        val interval: Int,
        val days: List<Int?>?,
        val week: Int?,
        val count: Int?,
        val until: Instant?,
        val cancellations: List<Instant?>?
    )
}
