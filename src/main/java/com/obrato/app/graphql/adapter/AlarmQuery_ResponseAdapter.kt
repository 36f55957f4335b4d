/*
 * Converts the JSON response of an alarm query into the immutable AlarmQuery model classes and
 * writes those models back to JSON in the same shape. Each nested object has one adapter, and
 * parent adapters call child adapters through obj(), list() and nullable() wrappers, so the
 * wrapper chain on each field decides whether a JSON null or array is accepted there. Every
 * fromJson reads the fields into local nullable variables, looping on selectName until it returns
 * an index that no branch handles. It then builds the model, and any required field that never
 * arrived fails through `!!` with a NullPointerException. Every toJson writes the fields in a
 * fixed order, and the caller or an obj() wrapper supplies the surrounding braces.
 */
package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.adapter.JavaInstantAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.graphql.type.adapter.FeedbackState_ResponseAdapter
import java.time.Instant

/**
 * Holds one adapter object for each selection set in the alarm query. Adapters refer to each other
 * by name, so renaming one means updating every chain that wraps it.
 */
public object AlarmQuery_ResponseAdapter {
  /**
   * @nodoc
   */
  object Data : Adapter<AlarmQuery.Data> {
    /**
     * Field names this adapter understands. selectName returns the position of the matched name in
     * this list, so that position must match the branch number in fromJson.
     */
    val RESPONSE_NAMES: List<String> = listOf("alarm")

    /**
     * Reads the top-level data object. It returns Data with a null alarm when the "alarm" key is
     * absent or holds JSON null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Data {
      // Stays null until the "alarm" key is read, so a response without that key still yields a
      // Data instance.
      var alarm: AlarmQuery.Alarm? = null

      // Runs once per recognised field. The loop ends when selectName gives a result other than 0,
      // which is how the end of the object is detected here.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The nullable wrapper turns a JSON null into a Kotlin null; otherwise obj() opens the
          // nested object, runs Alarm.fromJson inside it and closes it.
          0 -> alarm = Alarm.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // alarm is passed without `!!`, because this field is the only one in the response that may
      // be missing or null at the top level.
      return AlarmQuery.Data(
        alarm
      )
    }

    /**
     * Writes only the name and value of "alarm". No beginObject or endObject call appears here, so
     * the enclosing braces must come from the caller.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Data,
    ) {
      // Writes the key before the value because JsonWriter expects a name, then its value, inside
      // an object.
      writer.name("alarm")
      // Uses the same wrapper chain as the reading side, so a null alarm is written as JSON null
      // and reads back as null.
      Alarm.obj().nullable().toJson(writer, customScalarAdapters, value.alarm)
    }
  }

  /**
   * @nodoc
   */
  object Alarm : Adapter<AlarmQuery.Alarm> {
    /**
     * Eleven names matching branches 0 to 10 below. For example, the key "files" matches position
     * 8, so its value goes to the files branch. Inserting a name shifts every later index.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "message", "startDate", "endDate",
        "event", "organization", "feedback", "optionalContent", "files", "alarmResources",
        "__typename")

    /**
     * Reads one alarm object. Required fields (id, message, startDate, event, organization,
     * feedback, alarmResources, __typename) are checked only after the loop, so their order in the
     * JSON does not matter.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Alarm {
      // Every field starts as null. A null after the loop means either the key was absent or, for
      // the nullable fields, the server sent JSON null.
      var id: Int? = null
      var message: String? = null
      var startDate: Instant? = null
      var endDate: Instant? = null
      var event: AlarmQuery.Event? = null
      var organization: AlarmQuery.Organization? = null
      var feedback: List<AlarmQuery.Feedback>? = null
      var optionalContent: AlarmQuery.OptionalContent? = null
      var files: List<AlarmQuery.File?>? = null
      var alarmResources: AlarmQuery.AlarmResources? = null
      var __typename: String? = null

      // If a key appears twice, the later value overwrites the earlier one, because each branch
      // simply reassigns its variable.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
          // startDate uses the plain Instant adapter with no nullable wrapper, so a JSON null here
          // is not accepted as a value.
          2 -> startDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          // endDate is wrapped in nullable(), so JSON null becomes a null endDate and is passed
          // through unchanged to the model.
          3 -> endDate = JavaInstantAdapter.nullable().fromJson(reader,
              customScalarAdapters)
          4 -> event = Event.obj().fromJson(reader, customScalarAdapters)
          5 -> organization = Organization.obj().fromJson(reader, customScalarAdapters)
          // The list itself is required and each element must be a non-null Feedback object,
          // because no nullable() wrapper appears either inside or outside list().
          6 -> feedback = Feedback.obj().list().fromJson(reader,
              customScalarAdapters)
          7 -> optionalContent = OptionalContent.obj().nullable().fromJson(reader,
              customScalarAdapters)
          // Applies nullable() on both sides of list(). For example, [null, {...}] yields a
          // two-item list whose first entry is null, while a JSON null for the whole field yields
          // a null files list.
          8 -> files = File.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          9 -> alarmResources = AlarmResources.obj().fromJson(reader, customScalarAdapters)
          10 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The `!!` on each required variable throws if that field never arrived, so a response
      // missing, say, "event" fails here instead of producing a partial Alarm.
      return AlarmQuery.Alarm(
        id!!,
        message!!,
        startDate!!,
        endDate,
        event!!,
        organization!!,
        feedback!!,
        optionalContent,
        files,
        alarmResources!!,
        __typename!!
      )
    }

    /**
     * Writes the eleven fields in the same order as RESPONSE_NAMES. Reading does not depend on
     * that order, so the order only affects how the output looks.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Alarm,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("message")
      StringAdapter.toJson(writer, customScalarAdapters, value.message)
      writer.name("startDate")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)
      writer.name("endDate")
      JavaInstantAdapter.nullable().toJson(writer, customScalarAdapters, value.endDate)
      writer.name("event")
      Event.obj().toJson(writer, customScalarAdapters, value.event)
      writer.name("organization")
      Organization.obj().toJson(writer, customScalarAdapters, value.organization)
      writer.name("feedback")
      Feedback.obj().list().toJson(writer, customScalarAdapters, value.feedback)
      writer.name("optionalContent")
      OptionalContent.obj().nullable().toJson(writer, customScalarAdapters,
          value.optionalContent)
      writer.name("files")
      // Must mirror the reading chain exactly; dropping either nullable() would make writing fail
      // on a null list or on a null element.
      File.obj().nullable().list().nullable().toJson(writer,
          customScalarAdapters, value.files)
      writer.name("alarmResources")
      AlarmResources.obj().toJson(writer, customScalarAdapters, value.alarmResources)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * @nodoc
   */
  object Event : Adapter<AlarmQuery.Event> {
    /**
     * Three names; only "name" is required, and both nested objects may be JSON null.
     */
    val RESPONSE_NAMES: List<String> = listOf("name", "abort", "severity")

    /**
     * Reads an event object. abort and severity stay null either when their keys are missing or
     * when their values are JSON null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Event {
      var name: String? = null
      var abort: AlarmQuery.Abort? = null
      var severity: AlarmQuery.Severity? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // Abort and Severity objects are read only when a non-null value is present; the
          // nullable() wrapper yields null otherwise.
          1 -> abort = Abort.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> severity = Severity.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only name is forced with `!!`, so an event without "name" throws here.
      return AlarmQuery.Event(
        name!!,
        abort,
        severity
      )
    }

    /**
     * Writes null abort or severity values as JSON null through the same nullable chains used for
     * reading.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Event,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("abort")
      Abort.obj().nullable().toJson(writer, customScalarAdapters, value.abort)
      writer.name("severity")
      Severity.obj().nullable().toJson(writer, customScalarAdapters,
          value.severity)
    }
  }

  /**
   * @nodoc
   */
  object Abort : Adapter<AlarmQuery.Abort> {
    /**
     * Index 0 is "message" and index 1 is "time"; the branches below follow this numbering.
     */
    val RESPONSE_NAMES: List<String> = listOf("message", "time")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Abort {
      var message: String? = null
      var time: Instant? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // message is optional and accepts JSON null, unlike time.
          0 -> message = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> time = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // time must be present. A missing "time" throws at `!!`, while a missing message leaves it
      // null.
      return AlarmQuery.Abort(
        message,
        time!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Abort,
    ) {
      writer.name("message")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.message)
      writer.name("time")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.time)
    }
  }

  /**
   * @nodoc
   */
  object Severity : Adapter<AlarmQuery.Severity> {
    /**
     * Four names, all of them required by the checks after the loop.
     */
    val RESPONSE_NAMES: List<String> = listOf("name", "level", "color", "icon")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Severity {
      var name: String? = null
      var level: Int? = null
      var color: String? = null
      var icon: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> level = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> color = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> icon = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field is forced with `!!`, so a severity object missing any of name, level, color or
      // icon throws.
      return AlarmQuery.Severity(
        name!!,
        level!!,
        color!!,
        icon!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Severity,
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
   * @nodoc
   */
  object Organization : Adapter<AlarmQuery.Organization> {
    /**
     * Five names matching branches 0 to 4. avatarURL and location are the only optional fields.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "avatarURL", "location",
        "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Organization {
      var id: Int? = null
      var name: String? = null
      var avatarURL: String? = null
      var location: AlarmQuery.Location? = null
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // Uses NullableStringAdapter, so JSON null is kept as a null avatarURL instead of
          // failing.
          2 -> avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> location = Location.obj().nullable().fromJson(reader,
              customScalarAdapters)
          4 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id, name and __typename are required; avatarURL and location pass through as they were
      // read, null included.
      return AlarmQuery.Organization(
        id!!,
        name!!,
        avatarURL,
        location,
        __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Organization,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("avatarURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)
      writer.name("location")
      Location.obj().nullable().toJson(writer, customScalarAdapters,
          value.location)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  /**
   * @nodoc
   */
  object Location : Adapter<AlarmQuery.Location> {
    /**
     * All three location fields are optional, so an empty object reads back as a Location with
     * three nulls.
     */
    val RESPONSE_NAMES: List<String> = listOf("address", "latitude", "longitude")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Location {
      var address: String? = null
      var latitude: Double? = null
      var longitude: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> address = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> latitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          2 -> longitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // No `!!` here, so a Location is built even if none of its keys were present.
      return AlarmQuery.Location(
        address,
        latitude,
        longitude
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Location,
    ) {
      writer.name("address")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.address)
      writer.name("latitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.latitude)
      writer.name("longitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.longitude)
    }
  }

  /**
   * @nodoc
   */
  object Feedback : Adapter<AlarmQuery.Feedback> {
    /**
     * Six names. Index 3 is the boolean "feedback" key, which shares its name with the list in
     * Alarm but holds a single value here.
     */
    val RESPONSE_NAMES: List<String> = listOf("user", "unitID", "labelID", "feedback",
        "state", "responseTime")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Feedback {
      var user: AlarmQuery.User? = null
      var unitID: Int? = null
      var labelID: Int? = null
      var feedback: Boolean? = null
      var state: FeedbackState? = null
      var responseTime: Instant? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> user = User.obj().fromJson(reader, customScalarAdapters)
          // unitID and labelID accept JSON null, so a feedback entry may lack either identifier.
          1 -> unitID = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          2 -> labelID = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> feedback = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // The state enum is decoded by a separate adapter, and its result must be non-null
          // because of the `!!` below.
          4 -> state = FeedbackState_ResponseAdapter.fromJson(reader, customScalarAdapters)
          5 -> responseTime = JavaInstantAdapter.nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // user, feedback and state are required; unitID, labelID and responseTime may be null in the
      // model.
      return AlarmQuery.Feedback(
        user!!,
        unitID,
        labelID,
        feedback!!,
        state!!,
        responseTime
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Feedback,
    ) {
      writer.name("user")
      User.obj().toJson(writer, customScalarAdapters, value.user)
      writer.name("unitID")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.unitID)
      writer.name("labelID")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.labelID)
      writer.name("feedback")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.feedback)
      writer.name("state")
      // The state is written through the same enum adapter that read it, which keeps the two
      // directions consistent.
      FeedbackState_ResponseAdapter.toJson(writer, customScalarAdapters, value.state)
      writer.name("responseTime")
      JavaInstantAdapter.nullable().toJson(writer, customScalarAdapters, value.responseTime)
    }
  }

  /**
   * @nodoc
   */
  object User : Adapter<AlarmQuery.User> {
    /**
     * Index 0 is "id"; the order differs from User1, where "id" is at index 2, so the two adapters
     * cannot share branch numbers.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "displayName", "avatarURL", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.User {
      var id: Int? = null
      var displayName: String? = null
      var avatarURL: String? = null
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id and __typename are required; displayName and avatarURL may be null.
      return AlarmQuery.User(
        id!!,
        displayName,
        avatarURL,
        __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.User,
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
   * @nodoc
   */
  object File : Adapter<AlarmQuery.File> {
    /**
     * Five names; every one of them is required by the checks after the loop.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "bucketID", "name", "bucketName",
        "fileKeyIDs")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.File {
      var id: Int? = null
      var bucketID: Int? = null
      var name: String? = null
      var bucketName: String? = null
      var fileKeyIDs: List<Int?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> bucketID = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> bucketName = StringAdapter.fromJson(reader, customScalarAdapters)
          // The ID list must be present, but its entries may be null. For example, [4, null] reads
          // as a two-item list.
          4 -> fileKeyIDs = NullableIntAdapter.list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A file entry missing any of its five keys throws here. The surrounding list in Alarm
      // tolerates null entries, but not incomplete objects.
      return AlarmQuery.File(
        id!!,
        bucketID!!,
        name!!,
        bucketName!!,
        fileKeyIDs!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.File,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("bucketID")
      IntAdapter.toJson(writer, customScalarAdapters, value.bucketID)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("bucketName")
      StringAdapter.toJson(writer, customScalarAdapters, value.bucketName)
      writer.name("fileKeyIDs")
      NullableIntAdapter.list().toJson(writer, customScalarAdapters, value.fileKeyIDs)
    }
  }

  /**
   * @nodoc
   */
  object OptionalContent : Adapter<AlarmQuery.OptionalContent> {
    /**
     * Shares the address and coordinate names with Location and adds two parallel key lists.
     */
    val RESPONSE_NAMES: List<String> = listOf("address", "latitude", "longitude",
        "fileKeyIDs", "fileKeyNames")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.OptionalContent {
      var address: String? = null
      var latitude: Double? = null
      var longitude: Double? = null
      var fileKeyIDs: List<Int?>? = null
      var fileKeyNames: List<String?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> address = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> latitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          2 -> longitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          // Unlike File, this list is itself nullable, so JSON null for "fileKeyIDs" gives a null
          // list instead of failing.
          3 -> fileKeyIDs = NullableIntAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          4 -> fileKeyNames = NullableStringAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // Nothing is forced here; every field may be null, matching the nullable adapters used in
      // the loop.
      return AlarmQuery.OptionalContent(
        address,
        latitude,
        longitude,
        fileKeyIDs,
        fileKeyNames
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.OptionalContent,
    ) {
      writer.name("address")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.address)
      writer.name("latitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.latitude)
      writer.name("longitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.longitude)
      writer.name("fileKeyIDs")
      NullableIntAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.fileKeyIDs)
      writer.name("fileKeyNames")
      NullableStringAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.fileKeyNames)
    }
  }

  /**
   * @nodoc
   */
  object AlarmResources : Adapter<AlarmQuery.AlarmResources> {
    /**
     * Four names. Each value is a required list whose elements may be null.
     */
    val RESPONSE_NAMES: List<String> = listOf("scenarios", "units", "labels", "users")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.AlarmResources {
      var scenarios: List<AlarmQuery.Scenario?>? = null
      var units: List<AlarmQuery.Unit1?>? = null
      var labels: List<AlarmQuery.Label2?>? = null
      var users: List<AlarmQuery.User1?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // With nullable() inside list(), [null] reads as a one-item list holding null, while a
          // JSON null for the whole field is not accepted.
          0 -> scenarios = Scenario.obj().nullable().list().fromJson(reader, customScalarAdapters)
          1 -> units = Unit1.obj().nullable().list().fromJson(reader,
              customScalarAdapters)
          2 -> labels = Label2.obj().nullable().list().fromJson(reader,
              customScalarAdapters)
          3 -> users = User1.obj().nullable().list().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // All four lists must be present, so a resources object missing "users" throws at `!!` even
      // if the other three were read.
      return AlarmQuery.AlarmResources(
        scenarios!!,
        units!!,
        labels!!,
        users!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.AlarmResources,
    ) {
      writer.name("scenarios")
      // Writes each list with the same element wrappers used for reading; a null element is
      // written as JSON null.
      Scenario.obj().nullable().list().toJson(writer, customScalarAdapters, value.scenarios)
      writer.name("units")
      Unit1.obj().nullable().list().toJson(writer, customScalarAdapters,
          value.units)
      writer.name("labels")
      Label2.obj().nullable().list().toJson(writer, customScalarAdapters,
          value.labels)
      writer.name("users")
      User1.obj().nullable().list().toJson(writer, customScalarAdapters,
          value.users)
    }
  }

  /**
   * @nodoc
   */
  object Scenario : Adapter<AlarmQuery.Scenario> {
    /**
     * A single name, so selectName can only return index 0 for a match.
     */
    val RESPONSE_NAMES: List<String> = listOf("units")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Scenario {
      var units: List<AlarmQuery.Unit?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Reads the scenario's units through the Unit adapter, not Unit1, so scenario units and
          // top-level units use separate model types.
          0 -> units = Unit.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A scenario without "units" throws, since the list is required even when it is empty.
      return AlarmQuery.Scenario(
        units!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Scenario,
    ) {
      writer.name("units")
      Unit.obj().nullable().list().toJson(writer, customScalarAdapters,
          value.units)
    }
  }

  /**
   * @nodoc
   */
  object Unit : Adapter<AlarmQuery.Unit> {
    /**
     * The same three names as Unit1; this adapter builds AlarmQuery.Unit, whose parts use UnitPart
     * and Label.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "unitParts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Unit {
      var id: Int? = null
      var name: String? = null
      var unitParts: List<AlarmQuery.UnitPart?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // Null entries in unitParts are kept as nulls, but the list itself must be present.
          2 -> unitParts = UnitPart.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Unit(
        id!!,
        name!!,
        unitParts!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Unit,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("unitParts")
      UnitPart.obj().nullable().list().toJson(writer, customScalarAdapters, value.unitParts)
    }
  }

  /**
   * @nodoc
   */
  object UnitPart : Adapter<AlarmQuery.UnitPart> {
    /**
     * A single name; the part exists only to hold its label.
     */
    val RESPONSE_NAMES: List<String> = listOf("label")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.UnitPart {
      var label: AlarmQuery.Label? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The label must be a non-null object here, because obj() is used without nullable().
          0 -> label = Label.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.UnitPart(
        label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.UnitPart,
    ) {
      writer.name("label")
      Label.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * @nodoc
   */
  object Label : Adapter<AlarmQuery.Label> {
    /**
     * Three required fields, the same shape as Label1 and Label3, each building its own model
     * type.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "color")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Label {
      var id: Int? = null
      var name: String? = null
      var color: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Label(
        id!!,
        name!!,
        color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Label,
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
   * @nodoc
   */
  object User1 : Adapter<AlarmQuery.User1> {
    /**
     * displayName comes first here, so index 2 is "id" and index 3 is "__typename", unlike in
     * User.
     */
    val RESPONSE_NAMES: List<String> = listOf("displayName", "avatarURL", "id",
        "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.User1 {
      var displayName: String? = null
      var avatarURL: String? = null
      var id: Int? = null
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Constructor arguments follow this adapter's own field order, with only id and __typename
      // forced.
      return AlarmQuery.User1(
        displayName,
        avatarURL,
        id!!,
        __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.User1,
    ) {
      // Writes displayName first to match RESPONSE_NAMES; reading does not depend on this order.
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
   * @nodoc
   */
  object Label2 : Adapter<AlarmQuery.Label2> {
    /**
     * Wraps a single label object, which is read through Label3.
     */
    val RESPONSE_NAMES: List<String> = listOf("label")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Label2 {
      var label: AlarmQuery.Label3? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The nested label is required, and JSON null for it is not accepted.
          0 -> label = Label3.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Label2(
        label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Label2,
    ) {
      writer.name("label")
      Label3.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * @nodoc
   */
  object Label3 : Adapter<AlarmQuery.Label3> {
    /**
     * Same three required fields as Label; it is kept separate because it builds
     * AlarmQuery.Label3.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "color")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Label3 {
      var id: Int? = null
      var name: String? = null
      var color: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Label3(
        id!!,
        name!!,
        color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Label3,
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
   * @nodoc
   */
  object UnitPart1 : Adapter<AlarmQuery.UnitPart1> {
    /**
     * Used only by Unit1 for the parts of top-level units; it reads its label through Label1.
     */
    val RESPONSE_NAMES: List<String> = listOf("label")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.UnitPart1 {
      var label: AlarmQuery.Label1? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The label must be a non-null object, the same rule UnitPart applies through Label.
          0 -> label = Label1.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.UnitPart1(
        label!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.UnitPart1,
    ) {
      writer.name("label")
      Label1.obj().toJson(writer, customScalarAdapters, value.label)
    }
  }

  /**
   * @nodoc
   */
  object Label1 : Adapter<AlarmQuery.Label1> {
    /**
     * Three required fields; this builds AlarmQuery.Label1, reached only through UnitPart1.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "color")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Label1 {
      var id: Int? = null
      var name: String? = null
      var color: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Label1(
        id!!,
        name!!,
        color!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Label1,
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
   * @nodoc
   */
  object Unit1 : Adapter<AlarmQuery.Unit1> {
    /**
     * Same names as Unit, but this adapter is reached from AlarmResources.units and builds
     * AlarmQuery.Unit1.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "name", "unitParts")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmQuery.Unit1 {
      var id: Int? = null
      var name: String? = null
      var unitParts: List<AlarmQuery.UnitPart1?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // Reads parts through UnitPart1, so changes to the scenario path through Unit and
          // UnitPart do not affect this branch.
          2 -> unitParts = UnitPart1.obj().nullable().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmQuery.Unit1(
        id!!,
        name!!,
        unitParts!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmQuery.Unit1,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("unitParts")
      // Writes the parts with the same nullable-element chain used for reading, so null parts
      // survive a round trip.
      UnitPart1.obj().nullable().list().toJson(writer, customScalarAdapters, value.unitParts)
    }
  }
}
