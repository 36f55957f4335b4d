package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.adapter.JavaInstantAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.graphql.type.adapter.FeedbackState_ResponseAdapter
import java.time.Instant

/**
 * Response adapters for AlarmListQuery. Each nested object reads one JSON object field by field,
 * in any key order, and writes it back in a fixed order. A field read twice keeps its last value.
 */
public object AlarmListQuery_ResponseAdapter {
  public object Data : Adapter<AlarmListQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "alarmsForUser"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Data {
      var _alarmsForUser: AlarmListQuery.AlarmsForUser? = null
      // selectName returns the index of the next key in RESPONSE_NAMES, so the order of that list
      // must match the when branches; it returns -1 once the object has no more keys, which ends
      // the loop. Keys not in the list are skipped by the reader.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // alarmsForUser may be absent or null, and Data then holds null rather than failing.
          0 -> _alarmsForUser = Adapters._nullable(Adapters._obj(AlarmsForUser)).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // No !! here, so a response with no alarmsForUser key still builds a Data.
      return AlarmListQuery.Data(
        alarmsForUser = _alarmsForUser
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Data,
    ) {
      writer.name("alarmsForUser")
      Adapters._nullable(Adapters._obj(AlarmsForUser)).toJson(writer, customScalarAdapters, value.alarmsForUser)
    }
  }

  public object AlarmsForUser : Adapter<AlarmListQuery.AlarmsForUser> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "totalAlarms",
      "alarms"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.AlarmsForUser {
      var _totalAlarms: Int? = null
      var _alarms: List<AlarmListQuery.Alarm?>? = null
      // Same loop as Data: keys may arrive in any order, and each index below must match its
      // position in RESPONSE_NAMES.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _totalAlarms = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          // The list itself is required but its items may be null, so a null entry stays in the
          // list as null instead of failing the whole read.
          1 -> _alarms = Adapters._list_2(Adapters._nullable(Adapters._obj(Alarm))).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! turns a missing required key into a NullPointerException, so a response lacking
      // totalAlarms or alarms fails here rather than yielding a half-built object.
      return AlarmListQuery.AlarmsForUser(
        totalAlarms = _totalAlarms!!,
        alarms = _alarms!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.AlarmsForUser,
    ) {
      writer.name("totalAlarms")
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.totalAlarms)

      writer.name("alarms")
      Adapters._list_2(Adapters._nullable(Adapters._obj(Alarm))).toJson(writer, customScalarAdapters, value.alarms)
    }
  }

  public object Alarm : Adapter<AlarmListQuery.Alarm> {
    /**
     * The index of each name is the branch number in fromJson; inserting or reordering a name
     * means renumbering the when branches to match.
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
          0 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _message = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _startDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          // endDate is the only nullable timestamp in Alarm; startDate uses the plain adapter and
          // fails on a JSON null.
          3 -> _endDate = Adapters._nullable(JavaInstantAdapter).fromJson(reader, customScalarAdapters)
          4 -> _event = Adapters._obj(Event).fromJson(reader, customScalarAdapters)
          5 -> _organization = Adapters._obj(Organization).fromJson(reader, customScalarAdapters)
          // Unlike alarms, feedback items are not wrapped in _nullable, so a null entry in this
          // list fails the read.
          6 -> _feedback = Adapters._list_2(Adapters._obj(Feedback)).fromJson(reader, customScalarAdapters)
          7 -> _alarmResources = Adapters._obj(AlarmResources).fromJson(reader, customScalarAdapters)
          8 -> __typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field except endDate is required; a missing key throws here via !!. For example a
      // payload with only id and message fails on startDate.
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
     * Writes keys in RESPONSE_NAMES order, so output of toJson can be read back by fromJson;
     * nullable fields are written as JSON null rather than omitted.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.Alarm,
    ) {
      writer.name("id")
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("message")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.message)

      writer.name("startDate")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)

      writer.name("endDate")
      Adapters._nullable(JavaInstantAdapter).toJson(writer, customScalarAdapters, value.endDate)

      writer.name("event")
      Adapters._obj(Event).toJson(writer, customScalarAdapters, value.event)

      writer.name("organization")
      Adapters._obj(Organization).toJson(writer, customScalarAdapters, value.organization)

      writer.name("feedback")
      Adapters._list_2(Adapters._obj(Feedback)).toJson(writer, customScalarAdapters, value.feedback)

      writer.name("alarmResources")
      Adapters._obj(AlarmResources).toJson(writer, customScalarAdapters, value.alarmResources)

      writer.name("__typename")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  public object Event : Adapter<AlarmListQuery.Event> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "abort",
      "severity"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Event {
      var _name: String? = null
      var _abort: AlarmListQuery.Abort? = null
      var _severity: AlarmListQuery.Severity? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          // abort and severity are optional and may stay null; name is required.
          1 -> _abort = Adapters._nullable(Adapters._obj(Abort)).fromJson(reader, customScalarAdapters)
          2 -> _severity = Adapters._nullable(Adapters._obj(Severity)).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only name uses !!, so an event without abort or severity still builds.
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
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("abort")
      Adapters._nullable(Adapters._obj(Abort)).toJson(writer, customScalarAdapters, value.abort)

      writer.name("severity")
      Adapters._nullable(Adapters._obj(Severity)).toJson(writer, customScalarAdapters, value.severity)
    }
  }

  public object Abort : Adapter<AlarmListQuery.Abort> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "time"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Abort {
      var _time: Instant? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _time = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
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

  public object Severity : Adapter<AlarmListQuery.Severity> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "level",
      "color",
      "icon"
    )

    /**
     * All four severity fields are required; level is read as an Int.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Severity {
      var _name: String? = null
      var _level: Int? = null
      var _color: String? = null
      var _icon: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _level = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _icon = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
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
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("level")
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.level)

      writer.name("color")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.color)

      writer.name("icon")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.icon)
    }
  }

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
          0 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          // avatarURL uses the nullable string adapter, so a JSON null or missing key leaves it
          // null without failing.
          1 -> _avatarURL = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> __typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // name, id and __typename are required; avatarURL may be null.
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
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("avatarURL")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

      writer.name("id")
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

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
          0 -> _user = Adapters._obj(User).fromJson(reader, customScalarAdapters)
          // labelID may be null or absent; user and state are required.
          1 -> _labelID = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // state is parsed by the FeedbackState adapter from the shared type package.
          2 -> _state = FeedbackState_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing user or state throws through !!, failing the whole alarm and hence the list.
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
      Adapters._obj(User).toJson(writer, customScalarAdapters, value.user)

      writer.name("labelID")
      Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.labelID)

      writer.name("state")
      FeedbackState_ResponseAdapter.toJson(writer, customScalarAdapters, value.state)
    }
  }

  public object User : Adapter<AlarmListQuery.User> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.User {
      var _id: Int? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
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
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * AlarmResources holds three required lists whose items may each be null.
   */
  public object AlarmResources : Adapter<AlarmListQuery.AlarmResources> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "scenarios",
      "units",
      "labels"
    )

    /**
     * A missing scenarios, units or labels key throws at construction through !!, even though null
     * items inside them are accepted.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.AlarmResources {
      var _scenarios: List<AlarmListQuery.Scenario?>? = null
      var _units: List<AlarmListQuery.Unit1?>? = null
      var _labels: List<AlarmListQuery.Label2?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _scenarios = Adapters._list_2(Adapters._nullable(Adapters._obj(Scenario))).fromJson(reader, customScalarAdapters)
          1 -> _units = Adapters._list_2(Adapters._nullable(Adapters._obj(Unit1))).fromJson(reader, customScalarAdapters)
          2 -> _labels = Adapters._list_2(Adapters._nullable(Adapters._obj(Label2))).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmListQuery.AlarmResources(
        scenarios = _scenarios!!,
        units = _units!!,
        labels = _labels!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmListQuery.AlarmResources,
    ) {
      writer.name("scenarios")
      Adapters._list_2(Adapters._nullable(Adapters._obj(Scenario))).toJson(writer, customScalarAdapters, value.scenarios)

      writer.name("units")
      Adapters._list_2(Adapters._nullable(Adapters._obj(Unit1))).toJson(writer, customScalarAdapters, value.units)

      writer.name("labels")
      Adapters._list_2(Adapters._nullable(Adapters._obj(Label2))).toJson(writer, customScalarAdapters, value.labels)
    }
  }

  /**
   * Scenario.units reuses the Unit and UnitPart and Label chain, distinct from the Unit1 chain
   * under AlarmResources.units.
   */
  public object Scenario : Adapter<AlarmListQuery.Scenario> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "units"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Scenario {
      var _units: List<AlarmListQuery.Unit?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _units = Adapters._list_2(Adapters._nullable(Adapters._obj(Unit))).fromJson(reader, customScalarAdapters)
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
      Adapters._list_2(Adapters._nullable(Adapters._obj(Unit))).toJson(writer, customScalarAdapters, value.units)
    }
  }

  /**
   * Unit here is the query's type, which shadows Kotlin's Unit inside this object; references to
   * Unit in this file resolve to this adapter.
   */
  public object Unit : Adapter<AlarmListQuery.Unit> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "unitParts"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Unit {
      var _unitParts: List<AlarmListQuery.UnitPart?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _unitParts = Adapters._list_2(Adapters._nullable(Adapters._obj(UnitPart))).fromJson(reader, customScalarAdapters)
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
      Adapters._list_2(Adapters._nullable(Adapters._obj(UnitPart))).toJson(writer, customScalarAdapters, value.unitParts)
    }
  }

  /**
   * Each unit part must have a label object; a null label fails the read.
   */
  public object UnitPart : Adapter<AlarmListQuery.UnitPart> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.UnitPart {
      var _label: AlarmListQuery.Label? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Adapters._obj(Label).fromJson(reader, customScalarAdapters)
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
      Adapters._obj(Label).toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * Label, Label1 and Label3 read the same three required keys but produce different classes, so
   * each keeps its own adapter.
   */
  public object Label : Adapter<AlarmListQuery.Label> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "name",
      "color"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label {
      var _id: Int? = null
      var _name: String? = null
      var _color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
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
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }

  /**
   * Unit1 mirrors Unit but yields UnitPart1 items, used for AlarmResources.units.
   */
  public object Unit1 : Adapter<AlarmListQuery.Unit1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "unitParts"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Unit1 {
      var _unitParts: List<AlarmListQuery.UnitPart1?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _unitParts = Adapters._list_2(Adapters._nullable(Adapters._obj(UnitPart1))).fromJson(reader, customScalarAdapters)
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
      Adapters._list_2(Adapters._nullable(Adapters._obj(UnitPart1))).toJson(writer, customScalarAdapters, value.unitParts)
    }
  }

  public object UnitPart1 : Adapter<AlarmListQuery.UnitPart1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.UnitPart1 {
      var _label: AlarmListQuery.Label1? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Adapters._obj(Label1).fromJson(reader, customScalarAdapters)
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
      Adapters._obj(Label1).toJson(writer, customScalarAdapters, value.label)
    }
  }

  public object Label1 : Adapter<AlarmListQuery.Label1> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "name",
      "color"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label1 {
      var _id: Int? = null
      var _name: String? = null
      var _color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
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
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }

  /**
   * Label2 wraps one required Label3 under the key label; labels in AlarmResources are lists of
   * these wrappers.
   */
  public object Label2 : Adapter<AlarmListQuery.Label2> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "label"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AlarmListQuery.Label2 {
      var _label: AlarmListQuery.Label3? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _label = Adapters._obj(Label3).fromJson(reader, customScalarAdapters)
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
      Adapters._obj(Label3).toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * Same key set as Label; id, name and color are all required and a missing one throws.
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
          0 -> _id = Adapters.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _color = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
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
      Adapters.IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("color")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }
  }
}
