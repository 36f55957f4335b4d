/*
 * Defines a GraphQL query that fetches a user's alarms of one AlarmType, with optional limit and
 * offset. The Apollo runtime takes the query text or id and name from the companion constants and
 * writes the variables through AlarmListQuery_VariablesAdapter. It then reads the JSON response
 * through AlarmListQuery_ResponseAdapter into the nested data classes below, which mirror the
 * selection set field by field.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AlarmListQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AlarmListQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AlarmListQuerySelections
import com.obrato.app.graphql.type.AlarmType
import com.obrato.app.graphql.type.FeedbackState
import java.time.Instant

/**
 * limit and offset default to Optional.Absent, which is a different value from
 * Optional.Present(null), so callers choose explicitly between leaving a variable out and passing
 * null.
 */
data class AlarmListQuery(
    val type: AlarmType,
    val limit: Optional<Int?> = Optional.Absent,
    val offset: Optional<Int?> = Optional.Absent
) : Query<AlarmListQuery.Data> {
    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        AlarmListQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the generated Data adapter so that it reads one JSON object as a Data instance.
     */
    override fun adapter(): Adapter<Data> = AlarmListQuery_ResponseAdapter.Data.obj()

    /**
     * Each call builds a new CompiledField named "data" of the schema's Query type, whose child
     * selections come from AlarmListQuerySelections.__root.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = com.obrato.app.graphql.type.Query.type
    ).selections(AlarmListQuerySelections.__root).build()

    data class Data(
        val alarmsForUser: AlarmsForUser?
    ) : Query.Data

    /**
     * Entries in alarms are nullable, so consumers must skip null elements.
     */
    data class AlarmsForUser(
        val totalAlarms: Int,
        val alarms: List<Alarm?>
    )

    /**
     * startDate and endDate are Instant values, converted from the response by the custom scalar
     * adapters passed in at parse time.
     */
    data class Alarm(
        val id: Int,
        val message: String,
        val startDate: Instant,
        val endDate: Instant?,
        val event: Event,
        val organization: Organization,
        val feedback: List<Feedback>,
        val alarmResources: AlarmResources,
        val __typename: String
    )

    data class Event(
        val name: String,
        val abort: Abort?,
        val severity: Severity?
    )

    data class Severity(
        val name: String,
        val level: Int,
        val color: String,
        val icon: String
    )

    data class Abort(
        val time: Instant
    )

    data class Organization(
        val name: String,
        val avatarURL: String?,
        val id: Int,
        val __typename: String
    )

    data class Feedback(
        val user: User,
        val labelID: Int?,
        val state: FeedbackState
    )

    data class User(
        val id: Int,
        val __typename: String
    )

    /**
     * Unit and Unit1, as well as Label, Label1 and Label3, have the same fields but are distinct
     * types because each comes from its own selection path, so moving a value between paths needs
     * explicit mapping.
     */
    data class AlarmResources(
        val scenarios: List<Scenario?>,
        val units: List<Unit1?>,
        val labels: List<Label2?>
    )

    data class Scenario(
        val units: List<Unit?>
    )

    data class Unit(
        val unitParts: List<UnitPart?>
    )

    data class UnitPart(
        val label: Label
    )

    data class Label(
        val id: Int,
        val name: String,
        val color: String
    )

    data class Unit1(
        val unitParts: List<UnitPart1?>
    )

    data class UnitPart1(
        val label: Label1
    )

    data class Label1(
        val id: Int,
        val name: String,
        val color: String
    )

    data class Label2(
        val label: Label3
    )

    data class Label3(
        val id: Int,
        val name: String,
        val color: String
    )

    companion object {
        const val OPERATION_ID: String =
                "b05418c169de2f9592c392b4357ceab75e3b2635976611f1b489bb6386489a06"

        // ${'$'} puts a literal dollar sign into the Kotlin string, and this text must stay in
        // step with the data classes and the response adapter.
        val OPERATION_DOCUMENT: String =
                "query AlarmList(${'$'}type: AlarmType!, ${'$'}limit: Int, ${'$'}offset: Int) { alarmsForUser(type: ${'$'}type, limit: ${'$'}limit, offset: ${'$'}offset) { totalAlarms alarms { id message startDate endDate event { name abort { time } severity { name level color icon } } organization { name avatarURL id __typename } feedback { user { id __typename } labelID state } alarmResources { scenarios { units { unitParts { label { id name color } } } } units { unitParts { label { id name color } } } labels { label { id name color } } } __typename } } }"

        // Matches the operation name AlarmList declared in OPERATION_DOCUMENT.
        const val OPERATION_NAME: String = "AlarmList"
    }
}
