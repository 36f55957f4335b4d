/*
 * Describes the fields the alarm notification query selects. It fetches one alarm by the alarmID
 * and updateForUser variables, together with its id, message, organization (including location)
 * and event with severity. Nested lists are declared above the field that wraps them, and __root
 * exposes the top. Types wrapped in CompiledNotNullType are non-null, while bare ones are
 * nullable.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.obrato.app.graphql.type.Alarm
import com.obrato.app.graphql.type.Event
import com.obrato.app.graphql.type.EventSeverity
import com.obrato.app.graphql.type.GraphQLFloat
import com.obrato.app.graphql.type.GraphQLInt
import com.obrato.app.graphql.type.GraphQLString
import com.obrato.app.graphql.type.Organization
import com.obrato.app.graphql.type.OrganizationLocation

public object AlarmNotificationQuerySelections {
  /**
   * Both coordinates are nullable, and so is the location object, so an organization can arrive
   * with no position or with only one coordinate.
   */
  private val locationSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "latitude",
      type = GraphQLFloat.type
    ).build(), 
    CompiledField.Builder(
      name = "longitude",
      type = GraphQLFloat.type
    ).build()
  )

  /**
   * The organization keeps id and __typename next to its display fields; avatarURL and location
   * are the nullable ones.
   */
  private val organizationSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "avatarURL",
      type = GraphQLString.type
    ).build(), 
    CompiledField.Builder(
      name = "location",
      type = OrganizationLocation.type
    ).selections(locationSelections).build(), 
    CompiledField.Builder(
      name = "__typename",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Only icon, name and level are selected; color is left out, unlike in the alarm list query.
   */
  private val severitySelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "icon",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "level",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build()
  )

  /**
   * severity is nullable, so an event can arrive without one.
   */
  private val eventSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "severity",
      type = EventSeverity.type
    ).selections(severitySelections).build()
  )

  /**
   * The alarm keeps id and __typename. organization and event are required, so a null in either
   * nulls the nullable root alarm.
   */
  private val alarmSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "organization",
      type = CompiledNotNullType(Organization.type)
    ).selections(organizationSelections).build(), 
    CompiledField.Builder(
      name = "event",
      type = CompiledNotNullType(Event.type)
    ).selections(eventSelections).build(), 
    CompiledField.Builder(
      name = "message",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "__typename",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * isKey(true) flags alarmID, and only alarmID, as a key argument, while updateForUser is an
   * ordinary argument. Both values are read from operation variables of the same names.
   */
  private val rootSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "alarm",
      type = Alarm.type
    ).arguments(listOf(
      CompiledArgument.Builder(
        name = "alarmID",
        value = CompiledVariable("alarmID")
      ).isKey(true).build(), 
      CompiledArgument.Builder(
        name = "updateForUser",
        value = CompiledVariable("updateForUser")
      ).build()
    )).selections(alarmSelections).build()
  )

  /**
   * Returns the same prebuilt list on every call.
   */
  public val __root: List<CompiledSelection>
    get() = rootSelections
}
