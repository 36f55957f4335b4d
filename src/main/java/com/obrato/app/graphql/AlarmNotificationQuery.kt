/*
 * Defines a GraphQL query that fetches one alarm by ID, with its organization, location, event and
 * severity. The client reads id(), name() and document() to send the operation.
 * serializeVariables() writes alarmID and updateForUser through the variables adapter. adapter()
 * parses the reply into the nested data classes below, whose fields mirror the selection set in
 * OPERATION_DOCUMENT.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AlarmNotificationQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AlarmNotificationQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AlarmNotificationQuerySelections

public data class AlarmNotificationQuery(
  public val alarmID: Int,
  public val updateForUser: Optional<Boolean?> = Optional.Absent,
) : Query<AlarmNotificationQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AlarmNotificationQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the generated response adapter so it reads a JSON object into Data.
   */
  public override fun adapter(): Adapter<Data> = AlarmNotificationQuery_ResponseAdapter.Data.obj()

  /**
   * The root field is typed as the schema's Query type and uses the generated selections, so cache
   * reads follow the same fields as the document.
   */
  public override fun rootField(): CompiledField = CompiledField.Builder("data", com.obrato.app.graphql.type.Query.type).selections(AlarmNotificationQuerySelections.__root).build()

  public data class Data(
    public val alarm: Alarm?,
  ) : Query.Data

  public data class Alarm(
    public val id: Int,
    public val organization: Organization,
    public val event: Event,
    public val message: String,
    public val __typename: String,
  )

  public data class Organization(
    public val id: Int,
    public val name: String,
    public val avatarURL: String?,
    public val location: Location?,
    public val __typename: String,
  )

  public data class Location(
    public val latitude: Double?,
    public val longitude: Double?,
  )

  public data class Event(
    public val name: String,
    public val severity: Severity?,
  )

  public data class Severity(
    public val icon: String,
    public val name: String,
    public val level: Int,
  )

  public companion object {
    public const val OPERATION_ID: String = "6c4da535321d9574c3718ce2a9ac37b1593c367283f531595b87e7aea71df421"

    public const val OPERATION_NAME: String = "AlarmNotification"

    /**
     * The dollar signs are escaped so the string keeps literal GraphQL variable names instead of
     * Kotlin templates.
     */
    public val OPERATION_DOCUMENT: String
      get() = "query AlarmNotification(\$alarmID: Int!, \$updateForUser: Boolean) { alarm(alarmID: \$alarmID, updateForUser: \$updateForUser) { id organization { id name avatarURL location { latitude longitude } __typename } event { name severity { icon name level } } message __typename } }"
  }
}
