/*
 * Describes, as Apollo compiled fields, the data that the paged appointment-list query selects for
 * the current user. It holds a total count and, for each appointment, its organization, dates and
 * participants. Private lists are declared from the innermost objects outward, because each parent
 * refers to its children through `selections(...)` while the object initializes from top to
 * bottom. `__root` is the public entry point, and it passes the `limit`, `offset` and `type`
 * variables to `appointmentsForUser`.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.obrato.app.graphql.type.Appointment
import com.obrato.app.graphql.type.AppointmentList
import com.obrato.app.graphql.type.AppointmentParticipant
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.graphql.type.GraphQLInt
import com.obrato.app.graphql.type.GraphQLString
import com.obrato.app.graphql.type.Organization
import com.obrato.app.graphql.type.PublicUser
import com.obrato.app.graphql.type.Timestamp

// 'selections' contains the fields that should be selected when querying the type
object AppointmentListQuerySelections {
  /**
   * This is a smaller organization shape than in the alarm query. It has no location, but it keeps
   * `id` and `__typename`.
   */
  private val __organization = listOf(
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "avatarURL", 
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Only the identity of a participant's user is requested. Other user details would need a
   * separate lookup by `id`.
   */
  private val __user = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * `user` is nullable, so a participant can exist without a linked user. `feedback` is non-null
   * and has no sub-selection, so it is read as a single value.
   */
  private val __participants = listOf(
    CompiledField.Builder(
      name = "user", 
      type = PublicUser.type
    ).selections(__user).build(),
    CompiledField.Builder(
      name = "feedback", 
      type = AppointmentParticipantFeedback.type.notNull()
    ).build()
  )

  /**
   * Both `startDate` and `endDate` are required here. The participants list is non-null, but its
   * elements may be null.
   */
  private val __appointments = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "organization", 
      type = Organization.type.notNull()
    ).selections(__organization).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "startDate", 
      type = Timestamp.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "endDate", 
      type = Timestamp.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "participants", 
      type = AppointmentParticipant.type.list().notNull()
    ).selections(__participants).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * `totalAppointments` sits next to the page of appointments, so a client can compare the page
   * size with the total to decide whether more pages remain.
   */
  private val __appointmentsForUser = listOf(
    CompiledField.Builder(
      name = "totalAppointments", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "appointments", 
      type = Appointment.type.list().notNull()
    ).selections(__appointments).build()
  )

  /**
   * All three arguments are bound to operation variables rather than constants. `limit` and
   * `offset` select the page, and `type` is passed through as given. The result field is nullable.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "appointmentsForUser", 
      type = com.obrato.app.graphql.type.AppointmentList.type
    ).arguments(listOf(
        CompiledArgument.Builder(
          name = "limit", 
          value = CompiledVariable("limit")
        ).build(),
        CompiledArgument.Builder(
          name = "offset", 
          value = CompiledVariable("offset")
        ).build(),
        CompiledArgument.Builder(
          name = "type", 
          value = CompiledVariable("type")
        ).build()
      )).selections(__appointmentsForUser).build()
  )
}
