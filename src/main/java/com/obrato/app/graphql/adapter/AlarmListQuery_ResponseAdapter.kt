/*
 * Converts the JSON response of AlarmListQuery into its Kotlin model classes and back, with one
 * Adapter object per nested response type. Decoding starts at Data and descends: Data holds
 * AlarmsForUser, which holds a list of Alarm, and each Alarm branches into Event, Organization,
 * Feedback and AlarmResources, whose chains end in Label, Label1 and Label3. Every fromJson reads
 * keys by name in whatever order they arrive, keeps values in local variables, and builds the
 * model only after its object ends. Every toJson writes the same keys in a fixed order. The same
 * customScalarAdapters instance is passed unchanged down every level.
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
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.graphql.type.adapter.FeedbackState_ResponseAdapter
import java.time.Instant

/**
 * The nested objects are stateless singletons, so concurrent parses can share them; all per-parse
 * state lives in the locals of each fromJson call.
 */
public object AlarmListQuery_ResponseAdapter {
  /**
   * Root adapter for the query's data object; its single field is the entry point from which every
   * other adapter in this object is reached.
   */
  public object Data : Adapter<AlarmListQuery.Data> {
    /**
     * The position of each name in this list is the index that selectName returns and that the
     * when branches in fromJson match on, so reordering the list without renumbering the branches
     * would route values to the wrong field.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "alarmsForUser"
    )

    /**
     * Expects the reader to be inside the data object already, as no beginObject or endObject is
     * called here; for the nested adapters the obj() wrapper handles that step.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Data {
      var _alarmsForUser: AlarmListQuery.AlarmsForUser? = null
      // Loops until selectName returns no index from RESPONSE_NAMES, as at the end of the object;
      // a key that appears twice overwrites the earlier value.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // For {"alarmsForUser": null}, selectName returns 0, the nullable wrapper yields null,
          // the next call ends the loop, and the result is Data(alarmsForUser = null); an absent
          // key gives the same result because no !! is applied.
          0 -> _alarmsForUser = AlarmsForUser.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Data(
        alarmsForUser = _alarmsForUser
      )
    }

    /**
     * Writes only the name/value pairs, in the same order as RESPONSE_NAMES; the enclosing braces
     * are left to whoever calls it, as obj() does for the nested adapters.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Data,
    ) {
      writer.name("alarmsForUser")
      // When alarmsForUser is null, the nullable wrapper writes a JSON null rather than leaving
      // the key out.
      AlarmsForUser.obj().nullable().toJson(writer, customScalarAdapters, value.alarmsForUser)
    }
  }

  /**
   * Decodes the wrapper around the alarm list, which pairs a count with the list itself.
   */
  public object AlarmsForUser : Adapter<AlarmListQuery.AlarmsForUser> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "totalAlarms",
      "alarms"
    )

    /**
     * Both fields are required, so a response missing either key throws NullPointerException at
     * the !! below, and that exception aborts every enclosing fromJson call with it.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.AlarmsForUser {
      var _totalAlarms: Int? = null
      var _alarms: List<AlarmListQuery.Alarm?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // IntAdapter is not nullable, so a JSON null for totalAlarms fails here rather than
          // later.
          0 -> _totalAlarms = IntAdapter.fromJson(reader, customScalarAdapters)
          // The list itself must be present, but each element may be null: [{...}, null] decodes
          // to a two-element list whose second entry is null. The code never compares this size
          // with totalAlarms.
          1 -> _alarms = Alarm.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.AlarmsForUser(
        totalAlarms = _totalAlarms!!,
        alarms = _alarms!!
      )
    }

    /**
     * The element adapter keeps null entries, so a list that held nulls when decoded is written
     * back with the same nulls in the same positions.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.AlarmsForUser,
    ) {
      writer.name("totalAlarms")
      IntAdapter.toJson(writer, customScalarAdapters, value.totalAlarms)

      writer.name("alarms")
      Alarm.obj().nullable().list().toJson(writer, customScalarAdapters, value.alarms)
    }
  }

  /**
   * Decodes one alarm, the widest object in the response, whose four object fields each hand off
   * to their own adapter.
   */
  public object Alarm : Adapter<AlarmListQuery.Alarm> {
    /**
     * __typename comes last here, so it is index 8; the branches in fromJson depend on this exact
     * order.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "message",
      "startDate",
      "endDate",
      "event",
      "organization",
      "feedback",
      "alarmResources",
      "__typename"
    )

    /**
     * Only endDate may be missing or null; every other field goes through !! when the Alarm is
     * built.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Alarm {
      var _id: Int? = null
      var _message: String? = null
      var _startDate: Instant? = null
      var _endDate: Instant? = null
      var _event: AlarmListQuery.Event? = null
      var _organization: AlarmListQuery.Organization? = null
      var _feedback: List<AlarmListQuery.Feedback>? = null
      var _alarmResources: AlarmListQuery.AlarmResources? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _message = StringAdapter.fromJson(reader, customScalarAdapters)
          // JavaInstantAdapter turns the scalar into a java.time.Instant; a value it cannot
          // convert fails the whole parse.
          2 -> _startDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          // The nullable wrapper accepts a JSON null, so an alarm without an end date decodes with
          // endDate = null.
          3 -> _endDate = JavaInstantAdapter.nullable().fromJson(reader, customScalarAdapters)
          // event and organization use obj() without nullable(), so a JSON null for either fails
          // inside the adapter instead of yielding null.
          4 -> _event = Event.obj().fromJson(reader, customScalarAdapters)
          5 -> _organization = Organization.obj().fromJson(reader, customScalarAdapters)
          // Unlike the alarms list, neither the feedback list nor its elements may be null; an
          // empty array [] decodes to an empty list.
          6 -> _feedback = Feedback.obj().list().fromJson(reader, customScalarAdapters)
          7 -> _alarmResources = AlarmResources.obj().fromJson(reader, customScalarAdapters)
          8 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Fields are collected first and checked only here, which lets keys arrive in any order; a
      // missing required key is reported only after the whole object has been read.
      return AlarmListQuery.Alarm(
        id = _id!!,
        message = _message!!,
        startDate = _startDate!!,
        endDate = _endDate,
        event = _event!!,
        organization = _organization!!,
        feedback = _feedback!!,
        alarmResources = _alarmResources!!,
        __typename = __typename!!
      )
    }

    /**
     * Writes nine keys in RESPONSE_NAMES order, each through the adapter its field was read with,
     * so the output can be decoded again by fromJson above.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Alarm,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("message")
      StringAdapter.toJson(writer, customScalarAdapters, value.message)

      writer.name("startDate")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)

      writer.name("endDate")
      // A null endDate is written as an explicit JSON null.
      JavaInstantAdapter.nullable().toJson(writer, customScalarAdapters, value.endDate)

      writer.name("event")
      Event.obj().toJson(writer, customScalarAdapters, value.event)

      writer.name("organization")
      Organization.obj().toJson(writer, customScalarAdapters, value.organization)

      writer.name("feedback")
      Feedback.obj().list().toJson(writer, customScalarAdapters, value.feedback)

      writer.name("alarmResources")
      AlarmResources.obj().toJson(writer, customScalarAdapters, value.alarmResources)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * Decodes the event an alarm belongs to; only name is required, while abort and severity may
   * each be null.
   */
  public object Event : Adapter<AlarmListQuery.Event> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "abort",
      "severity"
    )

    /**
     * If the response sends "abort": null, _abort keeps null and the Event is built with abort =
     * null; an absent key gives the same result.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Event {
      var _name: String? = null
      var _abort: AlarmListQuery.Abort? = null
      var _severity: AlarmListQuery.Severity? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // When abort is present it must be a full object, and Abort.fromJson then demands its
          // time field.
          1 -> _abort = Abort.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> _severity = Severity.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // name is the only field checked with !! here.
      return AlarmListQuery.Event(
        name = _name!!,
        abort = _abort,
        severity = _severity
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Event,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("abort")
      // A null abort or severity is written as an explicit JSON null instead of being left out.
      Abort.obj().nullable().toJson(writer, customScalarAdapters, value.abort)

      writer.name("severity")
      Severity.obj().nullable().toJson(writer, customScalarAdapters, value.severity)
    }
  }

  /**
   * Decodes the abort object, which holds one required timestamp.
   */
  public object Abort : Adapter<AlarmListQuery.Abort> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "time"
    )

    /**
     * A present abort object without a "time" key throws at _time!!, even though the enclosing
     * Event allows abort itself to be null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Abort {
      var _time: Instant? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _time = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // time goes through JavaInstantAdapter, so it becomes an Instant in the model.
      return AlarmListQuery.Abort(
        time = _time!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Abort,
    ) {
      writer.name("time")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.time)
    }
  }

  /**
   * Decodes a severity with four required fields: name, level, color and icon.
   */
  public object Severity : Adapter<AlarmListQuery.Severity> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "level",
      "color",
      "icon"
    )

    /**
     * level is read with IntAdapter, so it must be a JSON number; color and icon are taken as
     * plain strings with no format checks.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Severity {
      var _name: String? = null
      var _level: Int? = null
      var _color: String? = null
      var _icon: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _level = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _icon = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All four fields pass through !!, so a severity object missing any of them fails the parse
      // of the enclosing alarm.
      return AlarmListQuery.Severity(
        name = _name!!,
        level = _level!!,
        color = _color!!,
        icon = _icon!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Severity,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("level")
      IntAdapter.toJson(writer, customScalarAdapters, value.level)

      writer.name("color")
      StringAdapter.toJson(writer, customScalarAdapters, value.color)

      writer.name("icon")
      StringAdapter.toJson(writer, customScalarAdapters, value.icon)
    }
  }

  /**
   * Decodes an alarm's organization; avatarURL is the only optional field.
   */
  public object Organization : Adapter<AlarmListQuery.Organization> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "avatarURL",
      "id",
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Organization {
      var _name: String? = null
      var _avatarURL: String? = null
      var _id: Int? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // NullableStringAdapter covers both a JSON null and, since no !! follows, a missing key.
          1 -> _avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // name, id and __typename are required; avatarURL is passed on as read, possibly null.
      return AlarmListQuery.Organization(
        name = _name!!,
        avatarURL = _avatarURL,
        id = _id!!,
        __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Organization,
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
   * Decodes one feedback entry: the user who gave it, an optional label id and a state.
   */
  public object Feedback : Adapter<AlarmListQuery.Feedback> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "user",
      "labelID",
      "state"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Feedback {
      var _user: AlarmListQuery.User? = null
      var _labelID: Int? = null
      var _state: FeedbackState? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _user = User.obj().fromJson(reader, customScalarAdapters)
          // NullableIntAdapter lets labelID be null, so feedback without a label decodes with
          // labelID = null.
          1 -> _labelID = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // state is decoded by FeedbackState_ResponseAdapter and is required by the !! in the
          // constructor call below.
          2 -> _state = FeedbackState_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // user and state pass through !!; labelID may stay null.
      return AlarmListQuery.Feedback(
        user = _user!!,
        labelID = _labelID,
        state = _state!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Feedback,
    ) {
      writer.name("user")
      User.obj().toJson(writer, customScalarAdapters, value.user)

      writer.name("labelID")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.labelID)

      writer.name("state")
      // The state is written back through the same adapter that read it, so fromJson and toJson
      // stay symmetric for this field.
      FeedbackState_ResponseAdapter.toJson(writer, customScalarAdapters, value.state)
    }
  }

  /**
   * Decodes the user attached to a feedback entry; both id and __typename are required.
   */
  public object User : Adapter<AlarmListQuery.User> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "__typename"
    )

    /**
     * An object with only {"id": 5} throws at __typename!!, because __typename is required even
     * when id is present.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.User {
      var _id: Int? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.User(
        id = _id!!,
        __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.User,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * Decodes the three resource lists of an alarm, each decoded by a different chain of adapters.
   */
  public object AlarmResources : Adapter<AlarmListQuery.AlarmResources> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "scenarios",
      "units",
      "labels"
    )

    /**
     * All three lists must be present, but each may hold null elements, so [null] is a valid
     * one-element list.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.AlarmResources {
      var _scenarios: List<AlarmListQuery.Scenario?>? = null
      var _units: List<AlarmListQuery.Unit1?>? = null
      var _labels: List<AlarmListQuery.Label2?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Scenario leads to Unit, UnitPart and Label; units lead to Unit1, UnitPart1 and Label1;
          // labels lead to Label2 and Label3.
          0 -> _scenarios = Scenario.obj().nullable().list().fromJson(reader, customScalarAdapters)
          1 -> _units = Unit1.obj().nullable().list().fromJson(reader, customScalarAdapters)
          2 -> _labels = Label2.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing list key fails here through !!, even though its elements may be null.
      return AlarmListQuery.AlarmResources(
        scenarios = _scenarios!!,
        units = _units!!,
        labels = _labels!!
      )
    }

    /**
     * Writes the three lists in the same order they are listed in RESPONSE_NAMES, keeping null
     * elements in place.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.AlarmResources,
    ) {
      writer.name("scenarios")
      Scenario.obj().nullable().list().toJson(writer, customScalarAdapters, value.scenarios)

      writer.name("units")
      Unit1.obj().nullable().list().toJson(writer, customScalarAdapters, value.units)

      writer.name("labels")
      Label2.obj().nullable().list().toJson(writer, customScalarAdapters, value.labels)
    }
  }

  /**
   * Decodes a scenario, whose single field is its list of units.
   */
  public object Scenario : Adapter<AlarmListQuery.Scenario> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "units"
    )

    /**
     * units must be present; elements may be null, and each non-null one is decoded by Unit.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Scenario {
      var _units: List<AlarmListQuery.Unit?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _units = Unit.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Scenario(
        units = _units!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Scenario,
    ) {
      writer.name("units")
      Unit.obj().nullable().list().toJson(writer, customScalarAdapters, value.units)
    }
  }

  /**
   * Decodes a unit of a scenario; Unit1 reads the same key but builds a different model type.
   */
  public object Unit : Adapter<AlarmListQuery.Unit> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "unitParts"
    )

    /**
     * unitParts is a required list with nullable elements, each decoded by UnitPart.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Unit {
      var _unitParts: List<AlarmListQuery.UnitPart?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _unitParts = UnitPart.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Unit(
        unitParts = _unitParts!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Unit,
    ) {
      writer.name("unitParts")
      UnitPart.obj().nullable().list().toJson(writer, customScalarAdapters, value.unitParts)
    }
  }

  /**
   * Decodes a unit part of a scenario unit, which wraps one required label.
   */
  public object UnitPart : Adapter<AlarmListQuery.UnitPart> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    /**
     * label uses obj() without nullable(), so a JSON null here fails instead of giving null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.UnitPart {
      var _label: AlarmListQuery.Label? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Label.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.UnitPart(
        label = _label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.UnitPart,
    ) {
      writer.name("label")
      Label.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * Decodes the label at the end of the scenario chain; id, name and color are all required.
   */
  public object Label : Adapter<AlarmListQuery.Label> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "name",
      "color"
    )

    /**
     * id must be a JSON number; name and color are read as plain strings with no checks on their
     * content.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label {
      var _id: Int? = null
      var _name: String? = null
      var _color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Any missing field fails at !!, which aborts the parse of the whole alarm list.
      return AlarmListQuery.Label(
        id = _id!!,
        name = _name!!,
        color = _color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Label,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }

  /**
   * Decodes a unit from the units list of AlarmResources; it mirrors Unit but builds Unit1 and
   * uses UnitPart1 for its parts.
   */
  public object Unit1 : Adapter<AlarmListQuery.Unit1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "unitParts"
    )

    /**
     * Like Unit, it requires unitParts to be present and allows null elements in it.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Unit1 {
      var _unitParts: List<AlarmListQuery.UnitPart1?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _unitParts = UnitPart1.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Unit1(
        unitParts = _unitParts!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Unit1,
    ) {
      writer.name("unitParts")
      UnitPart1.obj().nullable().list().toJson(writer, customScalarAdapters, value.unitParts)
    }
  }

  /**
   * Decodes one part of a Unit1, with a single required label decoded by Label1.
   */
  public object UnitPart1 : Adapter<AlarmListQuery.UnitPart1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    /**
     * A JSON null or a missing label fails here, because label is neither nullable nor optional.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.UnitPart1 {
      var _label: AlarmListQuery.Label1? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Label1.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.UnitPart1(
        label = _label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.UnitPart1,
    ) {
      writer.name("label")
      Label1.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * Decodes the label at the end of the units chain, with the same three required fields as Label
   * but a separate model type.
   */
  public object Label1 : Adapter<AlarmListQuery.Label1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "name",
      "color"
    )

    /**
     * For {"id": 2, "name": "x", "color": "y"}, selectName returns 0, 1 and 2 in turn, and the
     * result is Label1(2, "x", "y").
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label1 {
      var _id: Int? = null
      var _name: String? = null
      var _color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Label1(
        id = _id!!,
        name = _name!!,
        color = _color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Label1,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }

  /**
   * Decodes one entry of the labels list; it wraps a required label object decoded by Label3.
   */
  public object Label2 : Adapter<AlarmListQuery.Label2> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    /**
     * The entry may itself be null in the enclosing list, but a present entry must contain a
     * non-null label.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label2 {
      var _label: AlarmListQuery.Label3? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Label3.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.Label2(
        label = _label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Label2,
    ) {
      writer.name("label")
      Label3.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * Decodes the label inside a Label2 entry, with the same required id, name and color as Label
   * and Label1.
   */
  public object Label3 : Adapter<AlarmListQuery.Label3> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "name",
      "color"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label3 {
      var _id: Int? = null
      var _name: String? = null
      var _color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All three fields pass through !!, so a partial label fails the parse of the whole
      // response.
      return AlarmListQuery.Label3(
        id = _id!!,
        name = _name!!,
        color = _color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Label3,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }
}
