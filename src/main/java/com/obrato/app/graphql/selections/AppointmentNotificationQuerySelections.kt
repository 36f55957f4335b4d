/*
 * Describes, in Apollo's compiled selection form, the fields that a short appointment lookup
 * reads. The lookup is a nullable root appointment chosen by the appointmentID and timestamp
 * variables, with its id, name, description, startDate and an organization summary. Each nested
 * list is declared above the list that uses it, because the object's properties initialize top to
 * bottom and a list declared later would still be null when read.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull

object AppointmentNotificationQuerySelections {
  /**
   * Organization summary: name, id and __typename must be present, while avatarURL is the only
   * field allowed to be null.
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
   * Selects both id and startDate, the two key fields declared on the Appointment type, so the
   * response carries every value its cache key needs.
   */
  private val __appointment: List<CompiledSelection> = listOf(com.apollographql.apollo3.api.CompiledField.Builder(
      name = "id",
      type = com.obrato.app.graphql.type.GraphQLInt.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "name",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "description",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "organization",
      type = com.obrato.app.graphql.type.Organization.type.notNull()
  ).selections(__organization).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "startDate",
      type = com.obrato.app.graphql.type.Timestamp.type.notNull()
  ).build(),
  com.apollographql.apollo3.api.CompiledField.Builder(
      name = "__typename",
      type = com.obrato.app.graphql.type.GraphQLString.type.notNull()
  ).build())

  /**
   * The root field may return null. Both arguments are read from operation variables and marked
   * isKey. Apollo's field-policy resolver can then build the returned Appointment's cache key from
   * their values, in the same order as the id and startDate key fields, and answer from the cache.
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
