/*
 * Converts the JSON response of AppointmentNotificationQuery to and from its Kotlin model classes
 * through Apollo's Adapter interface. Data reads the top-level "appointment" key and hands it to
 * Appointment, which hands "organization" to Organization, so nested objects are parsed
 * depth-first from one reader. Each fromJson gathers fields into local nullable variables inside a
 * selectName loop and builds the model after the loop ends. Each toJson writes the keys in the
 * same order as its RESPONSE_NAMES list, and the adapters keep no state besides those lists.
 */
package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.adapter.JavaInstantAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.AppointmentNotificationQuery
import java.time.Instant

public object AppointmentNotificationQuery_ResponseAdapter {
  public object Data : Adapter<AppointmentNotificationQuery.Data> {
    /**
     * The position of each name is the index selectName returns, so it must match the numbered
     * when branches in fromJson; reordering this list means renumbering them.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
        "appointment"
      )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentNotificationQuery.Data {
      var appointment: AppointmentNotificationQuery.Appointment? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() reads the value as a nested JSON object, and nullable() lets a JSON null come
          // back as a null appointment.
          0 -> appointment = Appointment.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Unlike the nested adapters, a missing "appointment" key is not an error here: the variable
      // stays null and Data is built with a null appointment.
      return AppointmentNotificationQuery.Data(
        appointment = appointment
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentNotificationQuery.Data
    ) {
      writer.name("appointment")
      // A null appointment is written as JSON null, which lets fromJson read it back.
      Appointment.obj().nullable().toJson(writer, customScalarAdapters, value.appointment)
    }
  }

  public object Appointment : Adapter<AppointmentNotificationQuery.Appointment> {
    public val RESPONSE_NAMES: List<String> = listOf(
        "id",
        "name",
        "description",
        "organization",
        "startDate",
        "__typename"
      )

    /**
     * Every field here is required; a key missing from the response makes the matching
     * !! below throw a NullPointerException instead of producing a partial object.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentNotificationQuery.Appointment {
      // The locals start as null, so keys may arrive in any order, and the !! checks after the
      // loop show which ones never appeared.
      var id: Int? = null
      var name: String? = null
      var description: String? = null
      var organization: AppointmentNotificationQuery.Organization? = null
      var startDate: Instant? = null
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> description = StringAdapter.fromJson(reader, customScalarAdapters)
          // organization has no nullable() wrapper, unlike appointment in Data, so it is parsed as
          // a required nested object.
          3 -> organization = Organization.obj().fromJson(reader, customScalarAdapters)
          // JavaInstantAdapter turns the startDate scalar into a java.time.Instant, and the toJson
          // call below turns it back.
          4 -> startDate = JavaInstantAdapter.fromJson(reader, customScalarAdapters)
          5 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AppointmentNotificationQuery.Appointment(
        id = id!!,
        name = name!!,
        description = description!!,
        organization = organization!!,
        startDate = startDate!!,
        __typename = __typename!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentNotificationQuery.Appointment
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("description")
      StringAdapter.toJson(writer, customScalarAdapters, value.description)

      writer.name("organization")
      Organization.obj().toJson(writer, customScalarAdapters, value.organization)

      writer.name("startDate")
      JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }

  public object Organization : Adapter<AppointmentNotificationQuery.Organization> {
    public val RESPONSE_NAMES: List<String> = listOf(
        "name",
        "avatarURL",
        "id",
        "__typename"
      )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AppointmentNotificationQuery.Organization {
      var name: String? = null
      var avatarURL: String? = null
      var id: Int? = null
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // avatarURL is the only Organization field read with a nullable adapter, so a JSON null
          // here is accepted.
          1 -> avatarURL = NullableStringAdapter.fromJson(
              reader, customScalarAdapters)
          2 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // For {"name":"X","id":3,"__typename":"Organization"}, avatarURL stays null and the object
      // is still built, but dropping "id" would make id!! throw.
      return AppointmentNotificationQuery.Organization(
        name = name!!,
        avatarURL = avatarURL,
        id = id!!,
        __typename = __typename!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AppointmentNotificationQuery.Organization
    ) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("avatarURL")
      // A null avatarURL is written out as JSON null, not skipped.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
