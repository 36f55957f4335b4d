/*
 * Converts the JSON of an alarm notification response into nested data objects and back. Data
 * holds an optional Alarm, and Alarm holds an Organization and an Event. Organization holds an
 * optional Location, and Event holds an optional Severity. Each fromJson hands nested objects to
 * the matching adapter through obj(), adding nullable() where the field may be null. Each one
 * matches incoming keys against its RESPONSE_NAMES by index, in whatever order they arrive, and
 * then asserts that the required fields are non-null. Each toJson writes keys in the same order as
 * its list.
 */
package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.AlarmNotificationQuery

public object AlarmNotificationQuery_ResponseAdapter {
  public object Data : Adapter<AlarmNotificationQuery.Data> {
    /**
     * The when branches below use positions in this list, so reordering it without renumbering the
     * branches would put values into the wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("alarm")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Data {
      // Starts as null, so a response with no "alarm" key, or with "alarm": null, yields
      // Data(alarm = null).
      var _alarm: AlarmNotificationQuery.Alarm? = null
      while(true) {
        // The loop ends when selectName returns an index with no branch; a repeated key simply
        // overwrites the earlier value.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _alarm = Alarm.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AlarmNotificationQuery.Data(
        alarm = _alarm
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: AlarmNotificationQuery.Data,
    ) {
      // The key is written even when alarm is null, producing "alarm": null rather than omitting
      // it.
      writer.name("alarm")
      Alarm.obj().nullable().toJson(writer, customScalarAdapters, value.alarm)
    }
  }

  public object Alarm : Adapter<AlarmNotificationQuery.Alarm> {
    public val RESPONSE_NAMES: List<String> =
        listOf("id", "organization", "event", "message", "__typename")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Alarm {
      // Every field starts as null, whether required or not, so a missing key can be detected
      // after the loop instead of while reading.
      var _id: Int? = null
      var _organization: AlarmNotificationQuery.Organization? = null
      var _event: AlarmNotificationQuery.Event? = null
      var _message: String? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          // obj() wraps the nested adapter so the nested JSON object is opened and closed around
          // that adapter's field reads.
          1 -> _organization = Organization.obj().fromJson(reader,
              customScalarAdapters)
          2 -> _event = Event.obj().fromJson(reader, customScalarAdapters)
          3 -> _message = StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Any required key that never appeared makes its !! throw a NullPointerException, so a
      // partial alarm never gets built.
      return AlarmNotificationQuery.Alarm(
        id = _id!!,
        organization = _organization!!,
        event = _event!!,
        message = _message!!,
        __typename = __typename!!
      )
    }

    public override
        fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmNotificationQuery.Alarm,
    ) {
      // The write order mirrors RESPONSE_NAMES, with __typename last, so reading this output back
      // hits the branches in list order.
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("organization")
      Organization.obj().toJson(writer, customScalarAdapters, value.organization)
      writer.name("event")
      Event.obj().toJson(writer, customScalarAdapters, value.event)
      writer.name("message")
      StringAdapter.toJson(writer, customScalarAdapters, value.message)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  public object Organization : Adapter<AlarmNotificationQuery.Organization> {
    public val RESPONSE_NAMES: List<String> =
        listOf("id", "name", "avatarURL", "location", "__typename")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Organization {
      var _id: Int? = null
      var _name: String? = null
      var _avatarURL: String? = null
      var _location: AlarmNotificationQuery.Location? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // avatarURL and location accept null, so these two keys may be missing or null without
          // failing the build below.
          2 -> _avatarURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _location = Location.obj().nullable().fromJson(reader,
              customScalarAdapters)
          4 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // For example, {"id":5,"name":"Depot","avatarURL":null,"__typename":"Organization"} builds
      // Organization(5, "Depot", null, null, "Organization"), while dropping "name" throws at name
      // = _name!!.
      return AlarmNotificationQuery.Organization(
        id = _id!!,
        name = _name!!,
        avatarURL = _avatarURL,
        location = _location,
        __typename = __typename!!
      )
    }

    public override
        fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmNotificationQuery.Organization,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("avatarURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)
      writer.name("location")
      // A null location is written as "location": null, not as an empty object.
      Location.obj().nullable().toJson(writer, customScalarAdapters, value.location)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  public object Location : Adapter<AlarmNotificationQuery.Location> {
    /**
     * Both coordinates are optional, so {} or {"latitude":null} yields Location(null, null) or a
     * Location with only the missing side null.
     */
    public val RESPONSE_NAMES: List<String> = listOf("latitude", "longitude")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Location {
      var _latitude: Double? = null
      var _longitude: Double? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _latitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _longitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // No assertion is made here because neither field is required.
      return AlarmNotificationQuery.Location(
        latitude = _latitude,
        longitude = _longitude
      )
    }

    public override
        fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmNotificationQuery.Location,
    ) {
      writer.name("latitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.latitude)
      writer.name("longitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.longitude)
    }
  }

  public object Event : Adapter<AlarmNotificationQuery.Event> {
    public val RESPONSE_NAMES: List<String> = listOf("name", "severity")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Event {
      var _name: String? = null
      // Severity is optional inside Event, but once present, all of its own fields are required.
      var _severity: AlarmNotificationQuery.Severity? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() is needed here because Severity's own fromJson never returns null.
          1 -> _severity = Severity.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // Only name is asserted, so {"name":"Overheat"} builds Event("Overheat", null).
      return AlarmNotificationQuery.Event(
        name = _name!!,
        severity = _severity
      )
    }

    public override
        fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmNotificationQuery.Event,
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("severity")
      // A null severity serializes as "severity": null, so Event always writes both keys.
      Severity.obj().nullable().toJson(writer, customScalarAdapters, value.severity)
    }
  }

  public object Severity : Adapter<AlarmNotificationQuery.Severity> {
    public val RESPONSE_NAMES: List<String> = listOf("icon", "name", "level")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AlarmNotificationQuery.Severity {
      var _icon: String? = null
      var _name: String? = null
      var _level: Int? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _icon = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _level = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // All three fields are required; for example, {"icon":"warn","name":"High"} without "level"
      // throws at level = _level!!.
      return AlarmNotificationQuery.Severity(
        icon = _icon!!,
        name = _name!!,
        level = _level!!
      )
    }

    public override
        fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AlarmNotificationQuery.Severity,
    ) {
      writer.name("icon")
      StringAdapter.toJson(writer, customScalarAdapters, value.icon)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("level")
      // level goes through IntAdapter, which is the same adapter fromJson uses, so an Int written
      // here reads back unchanged.
      IntAdapter.toJson(writer, customScalarAdapters, value.level)
    }
  }
}
