/*
 * Lists, in Apollo's compiled form, every field the full appointment query reads, which Apollo's
 * cache uses to write and read the response as records. The single root field "appointment" takes
 * appointmentID and timestamp from query variables and opens into __appointment. That list nests
 * organization, creator, participants (each with a user) and recurrence. Each nested list is a
 * private property declared above the list that uses it, because the object's properties
 * initialize top to bottom and a forward reference would read null. Only __root is public.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object AppointmentQuerySelections {
  /**
   * Organization fields in the same set and order as the notification query's selection; avatarURL
   * is the only one that may be null.
   */
  private val __organization: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "name",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "avatarURL",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "id",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "__typename",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build())

  /**
   * Fields of the appointment's creator, which may itself be null. displayName is always requested
   * with the literal orderBySurname = true, fixed here instead of taken from a variable, so
   * callers cannot change that ordering per request.
   */
  private val __creator: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "displayName",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).arguments(listOf(com.apollographql.apollo3.api.CompiledArgument.Builder(
      name = "orderBySurname",
      value = true
  ).build())).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "avatarURL",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "id",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "__typename",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build())

  /**
   * Fields of each participant's user: the same four fields as __creator in a different order,
   * with the same fixed orderBySurname = true argument. It is kept as a separate list, so editing
   * one does not change the other.
   */
  private val __user: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "id",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "displayName",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).arguments(listOf(com.apollographql.apollo3.api.CompiledArgument.Builder(
      name = "orderBySurname",
      value = true
  ).build())).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "avatarURL",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "__typename",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build())

  /**
   * Per-participant entry: user may be null, while feedback is a non-null
   * AppointmentParticipantFeedback enum. Unlike the other object lists here, this one selects no
   * id or __typename.
   */
  private val __participants: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "user",
      type = com.obrato.app.graphql.type.PublicUser.type
  ).selections(__user).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "feedback",
      type = com.obrato.app.graphql.type.AppointmentParticipantFeedback.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "feedbackMessage",
      type = com.obrato.app.graphql.type.GraphQLString.type
  ).build())

  /**
   * Recurrence rule fields: frequency and interval are required. days and cancellations are lists
   * built with list() but not notNull(), so both the list and its items may be null. week, count
   * and until are optional. Like __participants, this list selects no __typename.
   */
  private val __recurrence: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "frequency",
      type = com.obrato.app.graphql.type.AppointmentRecurrenceFrequency.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "interval",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "days",
      type = com.obrato.app.graphql.type.GraphQLInt.type.list()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "week",
      type = com.obrato.app.graphql.type.GraphQLInt.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "count",
      type = com.obrato.app.graphql.type.GraphQLInt.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "until",
      type = com.obrato.app.graphql.type.Timestamp.type
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "cancellations",
      type = com.obrato.app.graphql.type.Timestamp.type.list()
  ).build())

  /**
   * Full appointment: adds creator, endDate, participants and recurrence to the fields the
   * notification query asks for. participants is a non-null list, whereas creator and recurrence
   * may come back null, so readers must handle their absence.
   */
  private val __appointment: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "id",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "organization",
      type = com.obrato.app.graphql.type.Organization.type.notNull()
  ).selections(__organization).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "name",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "description",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "creator",
      type = com.obrato.app.graphql.type.PublicUser.type
  ).selections(__creator).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "startDate",
      type = com.obrato.app.graphql.type.Timestamp.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "endDate",
      type = com.obrato.app.graphql.type.Timestamp.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "participants",
      type = com.obrato.app.graphql.type.AppointmentParticipant.type.list().notNull()
  ).selections(__participants).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "recurrence",
      type = com.obrato.app.graphql.type.AppointmentRecurrence.type
  ).selections(__recurrence).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "__typename",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build())

  /**
   * Same root field and key arguments as the notification query. Both queries therefore address
   * the same cached Appointment for a given appointmentID and timestamp, while this one fills in
   * more fields.
   */
  val __root: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "appointment",
      type = com.obrato.app.graphql.type.Appointment.type
  ).arguments(listOf(com.apollographql.apollo3.api.CompiledArgument.Builder(
      name = "appointmentID",
      value = com.apollographql.apollo3.api.CompiledVariable("appointmentID")
  ).isKey(true).build(),
  com.apollographql.apollo3.api.CompiledArgument.Builder(
      name = "timestamp",
      value = com.apollographql.apollo3.api.CompiledVariable("timestamp")
  ).isKey(true).build())).selections(__appointment).build())
}
