/*
 * Fetches one alarm by ID over GraphQL, together with its event, organization, feedback, optional
 * content, files and related resources. The query object holds the variables. serializeVariables
 * passes them to AlarmQuery_VariablesAdapter, adapter() supplies the parser that builds the nested
 * Data tree, and rootField() exposes the selection set rooted at the schema's Query type. The
 * nested data classes follow the shape of OPERATION_DOCUMENT field for field, so a field added to
 * the query text needs a matching property here and in the adapters. Numbered variants such as
 * Unit1 and Label3 keep apart same-shaped objects reached by different paths.
 */
package com.obrato.app.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.adapter.AlarmQuery_ResponseAdapter
import com.obrato.app.graphql.adapter.AlarmQuery_VariablesAdapter
import com.obrato.app.graphql.selections.AlarmQuerySelections
import com.obrato.app.graphql.type.FeedbackState
import java.time.Instant

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PropertyName", "RedundantVisibilityModifier", "RedundantUnitReturnType",
    "RemoveRedundantQualifierName", "UnusedImport", "UnnecessaryVariable",
    "SpellCheckingInspection", "PropertyName", "RemoveEmptySecondaryConstructorBody",
    "unused")
public data class AlarmQuery(
  public val alarmID: Int,
  public val updateForUser: Optional<Boolean?> = Optional.Absent,
) : Query<AlarmQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    AlarmQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data response adapter so it reads the response as a JSON object.
   */
  override fun adapter(): Adapter<Data> = AlarmQuery_ResponseAdapter.Data.obj()

  /**
   * The root is named "data" and typed as the schema's Query type. The full package qualifier is
   * needed because a bare Query here means the Apollo interface this class implements.
   */
  override fun rootField(): CompiledField {
    return CompiledField.Builder(
      name = "data",
      type = com.obrato.app.graphql.type.Query.type
    )
    .selections(AlarmQuerySelections.__root)
    .build()
  }

  /**
   * alarm is nullable, so a response with no alarm parses to Data(alarm = null) rather than
   * failing.
   */
  public data class Data(
    public val alarm: Alarm?,
  ) : Query.Data

  /**
   * startDate, endDate and the other Instant fields are not built-in GraphQL types, so parsing
   * them relies on an adapter found in CustomScalarAdapters.
   */
  public data class Alarm(
    public val id: Int,
    public val message: String,
    public val startDate: Instant,
    public val endDate: Instant?,
    public val event: Event,
    public val organization: Organization,
    public val feedback: List<Feedback>,
    public val optionalContent: OptionalContent?,
    public val files: List<File?>?,
    public val alarmResources: AlarmResources,
    public val __typename: String,
  )

  public data class Event(
    public val name: String,
    public val abort: Abort?,
    public val severity: Severity?,
  )

  public data class Abort(
    public val message: String?,
    public val time: Instant,
  )

  public data class Severity(
    public val name: String,
    public val level: Int,
    public val color: String,
    public val icon: String,
  )

  public data class Organization(
    public val id: Int,
    public val name: String,
    public val avatarURL: String?,
    public val location: Location?,
    public val __typename: String,
  )

  public data class Location(
    public val address: String?,
    public val latitude: Double?,
    public val longitude: Double?,
  )

  /**
   * This user is selected with displayName(orderBySurname: true), while User1 in alarmResources
   * uses orderBySurname: false. The same person can therefore carry different displayName strings
   * in the two lists.
   */
  public data class Feedback(
    public val user: User,
    public val unitID: Int?,
    public val labelID: Int?,
    public val feedback: Boolean,
    public val state: FeedbackState,
    public val responseTime: Instant?,
  )

  public data class User(
    public val id: Int,
    public val displayName: String?,
    public val avatarURL: String?,
    public val __typename: String,
  )

  public data class OptionalContent(
    public val address: String?,
    public val latitude: Double?,
    public val longitude: Double?,
    public val fileKeyIDs: List<Int?>?,
    public val fileKeyNames: List<String?>?,
  )

  /**
   * fileKeyIDs is a non-null list of nullable IDs here, whereas OptionalContent.fileKeyIDs may
   * itself be null.
   */
  public data class File(
    public val id: Int,
    public val bucketID: Int,
    public val name: String,
    public val bucketName: String,
    public val fileKeyIDs: List<Int?>,
  )

  /**
   * Units under scenarios use Unit, UnitPart and Label, while top-level units use Unit1, UnitPart1
   * and Label1 with the same fields. Label2 wraps Label3. All four lists allow null entries.
   */
  public data class AlarmResources(
    public val scenarios: List<Scenario?>,
    public val units: List<Unit1?>,
    public val labels: List<Label2?>,
    public val users: List<User1?>,
  )

  public data class Scenario(
    public val units: List<Unit?>,
  )

  public data class Unit(
    public val id: Int,
    public val name: String,
    public val unitParts: List<UnitPart?>,
  )

  public data class UnitPart(
    public val label: Label,
  )

  public data class Label(
    public val id: Int,
    public val name: String,
    public val color: String,
  )

  public data class Unit1(
    public val id: Int,
    public val name: String,
    public val unitParts: List<UnitPart1?>,
  )

  public data class UnitPart1(
    public val label: Label1,
  )

  public data class Label1(
    public val id: Int,
    public val name: String,
    public val color: String,
  )

  public data class Label2(
    public val label: Label3,
  )

  public data class Label3(
    public val id: Int,
    public val name: String,
    public val color: String,
  )

  public data class User1(
    public val displayName: String?,
    public val avatarURL: String?,
    public val id: Int,
    public val __typename: String,
  )

  public companion object {
    // Fixed identifier returned by id() alongside the document text below.
    public const val OPERATION_ID: String =
        "af66485d2f778f95a2ad8a90f3179123545b8a75bfbd516e2716d43137bcf798"

    // The getter rebuilds the string on each access. ${'$'} yields a literal dollar sign, because
    // a bare $ would start a Kotlin string template.
    public val OPERATION_DOCUMENT: String
      get() = "query Alarm(${'$'}alarmID: Int!, ${'$'}updateForUser: Boolean) { alarm(alarmID: ${'$'}alarmID, updateForUser: ${'$'}updateForUser) { id message startDate endDate event { name abort { message time } severity { name level color icon } } organization { id name avatarURL location { address latitude longitude } __typename } feedback { user { id displayName(orderBySurname: true) avatarURL __typename } unitID labelID feedback state responseTime } optionalContent { address latitude longitude fileKeyIDs fileKeyNames } files { id bucketID name bucketName fileKeyIDs } alarmResources { scenarios { units { id name unitParts { label { id name color } } } } units { id name unitParts { label { id name color } } } labels { label { id name color } } users { displayName(orderBySurname: false) avatarURL id __typename } } __typename } }"

    // Matches the operation name in "query Alarm" inside OPERATION_DOCUMENT.
    public const val OPERATION_NAME: String = "Alarm"
  }
}
