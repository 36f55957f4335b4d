/*
 * Converts the JSON response of the appointment list query into AppointmentListQuery model
 * objects, and writes those objects back to JSON, with one adapter object per selection level.
 * Reading starts at Data and descends into AppointmentsForUser, then into each Appointment, whose
 * fields branch into Organization and Participant, and from each Participant into User. Every
 * fromJson gathers fields into local nullable variables while the reader yields names in any
 * order, then builds the model and fails on any required field that never arrived. Every toJson
 * writes the same fields by name in a fixed order, and nested objects go through obj(), which
 * wraps each of them in its own JSON object.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")

package com.obrato.app.graphql.adapter

import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.obrato.app.graphql.AppointmentListQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.adapter.AppointmentParticipantFeedback_ResponseAdapter

// @formatter:off
object AppointmentListQuery_ResponseAdapter {
    /**
     * Top-level adapter for the query's data object, whose only field is the nullable
     * appointmentsForUser selection.
     */
    object Data: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.Data> {
        /**
         * A name's position in this list is the number selectName returns, so the when branches
         * below depend on this exact order.
         */
        val RESPONSE_NAMES: List<String> = listOf("appointmentsForUser")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.Data {
            var _appointmentsForUser: AppointmentListQuery.AppointmentsForUser? = null
            // Loops over the object's names: selectName gives the index of a listed name, and any
            // other result ends the loop, so fields may arrive in any order.
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // nullable() passes a JSON null through as null instead of failing, so Data
                    // can be built with no appointments object at all.
                    0 -> _appointmentsForUser = AppointmentsForUser.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // Nothing here is required, so a response without the field still yields Data with
            // appointmentsForUser set to null.
            return AppointmentListQuery.Data(
                appointmentsForUser = _appointmentsForUser
            )
        }

        /**
         * Writes only the field name and its value; whoever calls this opens and closes the
         * enclosing object, as obj() does for the nested adapters.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.Data) {
          writer.name("appointmentsForUser")
          AppointmentsForUser.obj().nullable().toJson(writer, customScalarAdapters, value.appointmentsForUser)
        }
    }

    /**
     * Reads the paging wrapper, which holds a total count and the current list of appointments.
     */
    object AppointmentsForUser: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.AppointmentsForUser> {
        val RESPONSE_NAMES: List<String> = listOf("totalAppointments", "appointments")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.AppointmentsForUser {
            var _totalAppointments: Int? = null
            var _appointments: List<AppointmentListQuery.Appointment?>? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // IntAdapter reads a non-null integer, so a JSON null is not accepted here.
                    0 -> _totalAppointments = com.apollographql.apollo3.api.IntAdapter.fromJson(reader, customScalarAdapters)
                    // list() wraps nullable(), which wraps obj(): the array itself must be
                    // present, but each element may be null, so [ {…}, null ] gives a list of one
                    // Appointment and one null.
                    1 -> _appointments = Appointment.obj().nullable().list().fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // Both fields are required, so if either name never appeared, !! throws a
            // NullPointerException here instead of returning a partial object.
            return AppointmentListQuery.AppointmentsForUser(
                totalAppointments = _totalAppointments!!,
                appointments = _appointments!!
            )
        }

        /**
         * Writes the fields in RESPONSE_NAMES order, although fromJson matches them by name rather
         * than by position.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.AppointmentsForUser) {
          writer.name("totalAppointments")
          com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.totalAppointments)

          writer.name("appointments")
          Appointment.obj().nullable().list().toJson(writer, customScalarAdapters, value.appointments)
        }
    }

    /**
     * Reads one appointment with its organization, time range and participants; __typename belongs
     * to the selection and is required like every other field.
     */
    object Appointment: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.Appointment> {
        /**
         * For example, the name "__typename" makes selectName return 6, which routes to the last
         * branch; inserting a name in the middle would shift every later branch.
         */
        val RESPONSE_NAMES: List<String> = listOf("id", "organization", "name", "startDate", "endDate", "participants", "__typename")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.Appointment {
            var _id: Int? = null
            var _organization: AppointmentListQuery.Organization? = null
            var _name: String? = null
            var _startDate: java.time.Instant? = null
            var _endDate: java.time.Instant? = null
            var _participants: List<AppointmentListQuery.Participant?>? = null
            var __typename: String? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _id = com.apollographql.apollo3.api.IntAdapter.fromJson(reader, customScalarAdapters)
                    // organization uses obj() without nullable(), so a JSON null is not accepted
                    // for it.
                    1 -> _organization = Organization.obj().fromJson(reader, customScalarAdapters)
                    2 -> _name = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
                    // JavaInstantAdapter turns the scalar into a java.time.Instant; startDate and
                    // endDate use the same adapter, so both must arrive in one format.
                    3 -> _startDate = com.apollographql.apollo3.adapter.JavaInstantAdapter.fromJson(reader, customScalarAdapters)
                    4 -> _endDate = com.apollographql.apollo3.adapter.JavaInstantAdapter.fromJson(reader, customScalarAdapters)
                    // This has the same shape as the appointments list: the array is required, but
                    // single participants may be null.
                    5 -> _participants = Participant.obj().nullable().list().fromJson(reader, customScalarAdapters)
                    6 -> __typename = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // Every field of an appointment is required, so one missing key makes the whole
            // response parse fail.
            return AppointmentListQuery.Appointment(
                id = _id!!,
                organization = _organization!!,
                name = _name!!,
                startDate = _startDate!!,
                endDate = _endDate!!,
                participants = _participants!!,
                __typename = __typename!!
            )
        }

        /**
         * Writes all seven fields, including __typename, in the same order as RESPONSE_NAMES.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.Appointment) {
          writer.name("id")
          com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.id)

          writer.name("organization")
          Organization.obj().toJson(writer, customScalarAdapters, value.organization)

          writer.name("name")
          com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.name)

          writer.name("startDate")
          com.apollographql.apollo3.adapter.JavaInstantAdapter.toJson(writer, customScalarAdapters, value.startDate)

          writer.name("endDate")
          com.apollographql.apollo3.adapter.JavaInstantAdapter.toJson(writer, customScalarAdapters, value.endDate)

          writer.name("participants")
          Participant.obj().nullable().list().toJson(writer, customScalarAdapters, value.participants)

          writer.name("__typename")
          com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        }
    }

    /**
     * Reads one participant, made of an optional user reference and a required feedback value.
     */
    object Participant: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.Participant> {
        val RESPONSE_NAMES: List<String> = listOf("user", "feedback")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.Participant {
            var _user: AppointmentListQuery.User? = null
            var _feedback: AppointmentParticipantFeedback? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _user = User.obj().nullable().fromJson(reader, customScalarAdapters)
                    // Feedback is read directly by the shared schema-type adapter, without the
                    // obj() wrapping used for this query's nested objects.
                    1 -> _feedback = AppointmentParticipantFeedback_ResponseAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // user stays null when its key was null or absent, but feedback must have been read.
            return AppointmentListQuery.Participant(
                user = _user,
                feedback = _feedback!!
              )
        }

        /**
         * The user value may be null, and nullable() then writes it as JSON null.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.Participant) {
          writer.name("user")
          User.obj().nullable().toJson(writer, customScalarAdapters, value.user)

          writer.name("feedback")
          AppointmentParticipantFeedback_ResponseAdapter.toJson(writer, customScalarAdapters, value.feedback)

        }
    }

    /**
     * Reads an organization; avatarURL is its one optional field and is read with
     * NullableStringAdapter, so a JSON null becomes null.
     */
    object Organization: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.Organization> {
        val RESPONSE_NAMES: List<String> = listOf("name", "avatarURL", "id", "__typename")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.Organization {
            var _name: String? = null
            var _avatarURL: String? = null
            var _id: Int? = null
            var __typename: String? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _name = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> _avatarURL = com.apollographql.apollo3.api.NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> _id = com.apollographql.apollo3.api.IntAdapter.fromJson(reader, customScalarAdapters)
                    3 -> __typename = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // avatarURL is passed on without !!, so a missing key and an explicit null both end as
            // null.
            return AppointmentListQuery.Organization(
                name = _name!!,
                avatarURL = _avatarURL,
                id = _id!!,
                __typename = __typename!!
              )
        }

        /**
         * avatarURL is always written, and appears as JSON null when the model holds null.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.Organization) {
          writer.name("name")
          com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.name)

          writer.name("avatarURL")
          com.apollographql.apollo3.api.NullableStringAdapter.toJson(writer, customScalarAdapters, value.avatarURL)

          writer.name("id")
          com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.id)

          writer.name("__typename")
          com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        }
    }

    /**
     * Reads the minimal user reference, whose id and __typename are both required.
     */
    object User: com.apollographql.apollo3.api.Adapter<AppointmentListQuery.User> {
        val RESPONSE_NAMES: List<String> = listOf("id", "__typename")

        override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): AppointmentListQuery.User {
            var _id: Int? = null
            var __typename: String? = null
            while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> _id = com.apollographql.apollo3.api.IntAdapter.fromJson(reader, customScalarAdapters)
                    1 -> __typename = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break
                }
            }
            // Either missing key throws here, even though the Participant that holds this user
            // allows the user itself to be null.
            return AppointmentListQuery.User(
                id = _id!!,
                __typename = __typename!!
              )
        }

        /**
         * Writes id and then __typename, the same order as RESPONSE_NAMES.
         */
        override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: AppointmentListQuery.User) {
          writer.name("id")
          com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.id)

          writer.name("__typename")
          com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        }
    }
}
