/*
 * Converts the JSON response of an appointment query into typed result objects and writes those
 * objects back out as JSON, one adapter object per nested selection. Data reads the root and hands
 * the "appointment" value to Appointment, which in turn delegates to Organization, Creator,
 * Participant (and through it User) and Recurrence, each wrapped with obj() so the nested object
 * is opened and closed around the inner fields. Every fromJson fills local nullable variables in
 * whatever order the keys arrive, then builds the result, forcing required fields with !!. Every
 * toJson writes the same fields in one fixed order.
 */
package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.adapter.JavaInstantAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.AppointmentRecurrenceFrequency
import com.obrato.app.graphql.type.adapter.AppointmentParticipantFeedback_ResponseAdapter
import com.obrato.app.graphql.type.adapter.AppointmentRecurrenceFrequency_ResponseAdapter
import java.time.Instant

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter",
    "PropertyName", "RedundantVisibilityModifier", "RedundantUnitReturnType",
    "RemoveRedundantQualifierName", "UnusedImport", "REDUNDANT_PROJECTION",
    "DeprecatedCallableAddReplaceWith")
public object AppointmentQuery_ResponseAdapter {
  /**
   * Root adapter; the response holds a single, nullable appointment selection.
   */
  public object Data : Adapter<AppointmentQuery.Data> {
    /**
     * The position of each name in this list is the index selectName returns, so the when branches
     * below must keep the same order.
     */
    public val RESPONSE_NAMES: List<String> = listOf("appointment")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Data {
      var _appointment: AppointmentQuery.Appointment? = null

      // Loops until selectName gives an index outside the list; that result is taken as the end of
      // the fields this adapter knows.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The nullable() wrapper lets a JSON null produce a null appointment instead of invoking
          // the object adapter.
          0 -> _appointment = Appointment.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      // If "appointment" never appears, the result simply holds null, because the field is not
      // forced with !!.
      return AppointmentQuery.Data(
        appointment = _appointment
      )
    }

    /**
     * Writes only the name and value; opening and closing the enclosing object is left to the
     * caller.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Data,
    ) {
      writer.name("appointment")
      Appointment.obj().nullable().toJson(writer, customScalarAdapters,
          value.appointment)
    }
  }

  /**
   * Reads one appointment, combining scalar fields with the nested organization, creator,
   * participants and recurrence.
   */
  public object Appointment : Adapter<AppointmentQuery.Appointment> {
    /**
     * Keys may come in any order: for {"name":"A","id":7} selectName gives 2 and then 0, filling
     * _name and then _id.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "organization",
      "name",
      "description",
      "creator",
      "startDate",
      "endDate",
      "participants",
      "recurrence",
      "__typename"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Appointment {
      var _id: Int? = null
      var _organization: AppointmentQuery.Organization? = null
      var _name: String? = null
      var _description: String? = null
      var _creator: AppointmentQuery.Creator? = null
      var _startDate: Instant? = null
      var _endDate: Instant? = null
      var _participants: List<AppointmentQuery.Participant?>? = null
      var _recurrence: AppointmentQuery.Recurrence? = null
      var ___typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _organization = Organization.obj().fromJson(reader, customScalarAdapters)
          2 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _description = StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _creator = Creator.obj().nullable().fromJson(reader,
              customScalarAdapters)
          5 -> _startDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          6 -> _endDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          // The list itself is required, while each element may be null: [{...}, null] becomes a
          // two-element list whose second entry is null.
          7 -> _participants = Participant.obj().nullable().list().fromJson(
              reader, customScalarAdapters)
          8 -> _recurrence = Recurrence.obj().nullable().fromJson(reader,
              customScalarAdapters)
          9 -> ___typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Each !! throws if that key was missing or was not read, so id, organization, name,
      // description, startDate, endDate, participants and __typename must all be present; only
      // creator and recurrence may stay null.
      return AppointmentQuery.Appointment(
        id = _id!!,
        organization = _organization!!,
        name = _name!!,
        description = _description!!,
        creator = _creator,
        startDate = _startDate!!,
        endDate = _endDate!!,
        participants = _participants!!,
        recurrence = _recurrence,
        __typename = ___typename!!
      )
    }

    /**
     * Writes fields in the same order as RESPONSE_NAMES, so output from this method can be read
     * back by fromJson above.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Appointment,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("organization")
      Organization.obj().toJson(writer, customScalarAdapters, value.organization)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("description")
      StringAdapter.toJson(writer, customScalarAdapters, value.description)

      writer.name("creator")
      Creator.obj().nullable().toJson(writer, customScalarAdapters, value.creator)

      writer.name("startDate")
      // Both date fields pass through JavaInstantAdapter, so they hold java.time.Instant values
      // rather than raw strings.
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)

      writer.name("endDate")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.endDate)

      writer.name("participants")
      Participant.obj().nullable().list().toJson(writer,
          customScalarAdapters, value.participants)

      writer.name("recurrence")
      Recurrence.obj().nullable().toJson(writer, customScalarAdapters,
          value.recurrence)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * Organization selection: name, id and __typename are required, and avatarURL may be null.
   */
  public object Organization : Adapter<AppointmentQuery.Organization> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "avatarURL",
      "id",
      "__typename"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Organization {
      var _name: String? = null
      var _avatarURL: String? = null
      var _id: Int? = null
      var ___typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableStringAdapter accepts a JSON null, leaving _avatarURL null, which is passed on
          // without !! in the constructor call below.
          1 -> _avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> ___typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing "name", "id" or "__typename" key makes the matching !! throw here.
      return AppointmentQuery.Organization(
        name = _name!!,
        avatarURL = _avatarURL,
        id = _id!!,
        __typename = ___typename!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Organization,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("avatarURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * Creator selection has the same four-field shape as Organization, except that the display name
   * is optional too.
   */
  public object Creator : Adapter<AppointmentQuery.Creator> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "displayName",
      "avatarURL",
      "id",
      "__typename"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Creator {
      var _displayName: String? = null
      var _avatarURL: String? = null
      var _id: Int? = null
      var ___typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Unlike Organization's name, displayName is read with the nullable adapter and never
          // forced, so a creator without one still parses.
          0 -> _displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> ___typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AppointmentQuery.Creator(
        displayName = _displayName,
        avatarURL = _avatarURL,
        id = _id!!,
        __typename = ___typename!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Creator,
    ) {
      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)

      writer.name("avatarURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * One participant entry; it carries no __typename, and only feedback is required.
   */
  public object Participant : Adapter<AppointmentQuery.Participant> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "user",
      "feedback",
      "feedbackMessage"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Participant {
      var _user: AppointmentQuery.User? = null
      var _feedback: AppointmentParticipantFeedback? = null
      var _feedbackMessage: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A null "user" yields a participant with no user rather than an error.
          0 -> _user = User.obj().nullable().fromJson(reader, customScalarAdapters)
          // The feedback enum is read by its own adapter with no nullable() wrapper, and the !!
          // below makes its presence mandatory.
          1 -> _feedback = AppointmentParticipantFeedback_ResponseAdapter.fromJson(reader,
              customScalarAdapters)
          2 -> _feedbackMessage = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // For {"user":null,"feedback":...} the result has user = null, the parsed feedback, and
      // feedbackMessage = null because its key never appeared.
      return AppointmentQuery.Participant(
        user = _user,
        feedback = _feedback!!,
        feedbackMessage = _feedbackMessage
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Participant,
    ) {
      writer.name("user")
      User.obj().nullable().toJson(writer, customScalarAdapters, value.user)

      writer.name("feedback")
      AppointmentParticipantFeedback_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.feedback)

      writer.name("feedbackMessage")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.feedbackMessage)
    }
  }

  /**
   * Participant's user: id and __typename are required, display name and avatar are optional. The
   * field order differs from Creator, so RESPONSE_NAMES here must stay matched to this class's own
   * when branches.
   */
  public object User : Adapter<AppointmentQuery.User> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "displayName",
      "avatarURL",
      "__typename"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.User {
      var _id: Int? = null
      var _displayName: String? = null
      var _avatarURL: String? = null
      var ___typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> ___typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AppointmentQuery.User(
        id = _id!!,
        displayName = _displayName,
        avatarURL = _avatarURL,
        __typename = ___typename!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.User,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)

      writer.name("avatarURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * Recurrence rule; frequency and interval are required, every other field may be null or absent.
   */
  public object Recurrence : Adapter<AppointmentQuery.Recurrence> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "frequency",
      "interval",
      "days",
      "week",
      "count",
      "until",
      "cancellations"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentQuery.Recurrence {
      // No __typename is selected here, so RESPONSE_NAMES has seven entries and the branches run
      // from 0 to 6.
      var _frequency: AppointmentRecurrenceFrequency? = null
      var _interval: Int? = null
      var _days: List<Int?>? = null
      var _week: Int? = null
      var _count: Int? = null
      var _until: Instant? = null
      var _cancellations: List<Instant?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _frequency = AppointmentRecurrenceFrequency_ResponseAdapter.fromJson(reader,
              customScalarAdapters)
          1 -> _interval = IntAdapter.fromJson(reader, customScalarAdapters)
          // list().nullable() makes the whole list optional and NullableIntAdapter makes each
          // element optional: [1,null,3] gives [1, null, 3], and a JSON null gives _days = null.
          2 -> _days = NullableIntAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          3 -> _week = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _count = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // A single optional instant; JSON null leaves _until null instead of reaching the
          // instant parser.
          5 -> _until = JavaInstantAdapter.nullable().fromJson(reader, customScalarAdapters)
          // Nullable list of nullable instants: both a null list and null entries inside it are
          // accepted.
          6 -> _cancellations = JavaInstantAdapter.nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only frequency and interval are forced with !!, so a recurrence missing either key throws,
      // while missing optional keys leave their fields null.
      return AppointmentQuery.Recurrence(
        frequency = _frequency!!,
        interval = _interval!!,
        days = _days,
        week = _week,
        count = _count,
        until = _until,
        cancellations = _cancellations
      )
    }

    /**
     * Output mirrors fromJson's adapter chain, so null lists and null elements are written back as
     * JSON null.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentQuery.Recurrence,
    ) {
      writer.name("frequency")
      AppointmentRecurrenceFrequency_ResponseAdapter.toJson(writer, customScalarAdapters,
          value.frequency)

      writer.name("interval")
      IntAdapter.toJson(writer, customScalarAdapters, value.interval)

      writer.name("days")
      // The wrapper order must match the read side (list().nullable()), otherwise the value could
      // not be passed to toJson with the List<Int?>? type it has.
      NullableIntAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.days)

      writer.name("week")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.week)

      writer.name("count")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.count)

      writer.name("until")
      JavaInstantAdapter.nullable().toJson(writer, customScalarAdapters, value.until)

      writer.name("cancellations")
      // Same three-level chain as the read at the cancellations branch, keeping a null list
      // distinct from a list containing nulls.
      JavaInstantAdapter.nullable().list().nullable().toJson(writer, customScalarAdapters,
          value.cancellations)
    }
  }
}
