/*
 * Describes, as a tree of compiled field selections, what the alarm list query asks of the server.
 * The root field alarmsForUser is called with the limit, offset and type variables and returns a
 * total count and a page of alarms; each alarm then pulls in its event, organization, feedback and
 * resource labels. The tree is built bottom-up: each private val holds the fields of one object
 * level and is handed, through selections(), to the field that nests it, and only __root is
 * exposed. A type wrapped in CompiledNotNullType is non-null, while a bare type means the field
 * may be null.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.obrato.app.graphql.type.Alarm
import com.obrato.app.graphql.type.AlarmLabel
import com.obrato.app.graphql.type.AlarmList
import com.obrato.app.graphql.type.AlarmResources
import com.obrato.app.graphql.type.Event
import com.obrato.app.graphql.type.EventAbort
import com.obrato.app.graphql.type.EventSeverity
import com.obrato.app.graphql.type.Feedback
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.graphql.type.GraphQLInt
import com.obrato.app.graphql.type.GraphQLString
import com.obrato.app.graphql.type.Label
import com.obrato.app.graphql.type.Organization
import com.obrato.app.graphql.type.PublicUser
import com.obrato.app.graphql.type.Scenario
import com.obrato.app.graphql.type.Timestamp
import com.obrato.app.graphql.type.Unit
import com.obrato.app.graphql.type.UnitPart

/**
 * Every level is a plain val, initialized in declaration order when the object is first accessed.
 * A child list must therefore stay above the parent that passes it to selections().
 */
public object AlarmListQuerySelections {
  /**
   * Event.abort itself is nullable, but when an abort is present it must carry a non-null time.
   */
  private val abortSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "time",
      type = CompiledNotNullType(Timestamp.type)
    ).build()
  )

  /**
   * All four severity scalars are required, yet the severity field on Event is nullable, so an
   * event may carry no severity at all.
   */
  private val severitySelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "level",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "color",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "icon",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Both nested objects are nullable, so a missing abort or severity comes back as null instead of
   * nulling the whole event.
   */
  private val eventSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "abort",
      type = EventAbort.type
    ).selections(abortSelections).build(), 
    CompiledField.Builder(
      name = "severity",
      type = EventSeverity.type
    ).selections(severitySelections).build()
  )

  /**
   * The organization keeps id and __typename alongside its display fields, and avatarURL is the
   * only nullable field among them.
   */
  private val organizationSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "avatarURL",
      type = GraphQLString.type
    ).build(), 
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "__typename",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Feedback.user selects only id and __typename, with no display data.
   */
  private val userSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "__typename",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * labelID is nullable, so a feedback entry may have no label, while user and state must always
   * be present.
   */
  private val feedbackSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "user",
      type = CompiledNotNullType(PublicUser.type)
    ).selections(userSelections).build(), 
    CompiledField.Builder(
      name = "labelID",
      type = GraphQLInt.type
    ).build(), 
    CompiledField.Builder(
      name = "state",
      type = CompiledNotNullType(FeedbackState.type)
    ).build()
  )

  /**
   * Selects the label of a unit part reached through alarmResources.scenarios.units.unitParts. It
   * matches resourceUnitLabelSelections and labelsLabelSelections field for field, yet each path
   * keeps its own list.
   */
  private val unitPartLabelSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "color",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Each unit part yields nothing but its required label.
   */
  private val unitPartsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "label",
      type = CompiledNotNullType(Label.type)
    ).selections(unitPartLabelSelections).build()
  )

  /**
   * unitParts is a required list whose entries may be null.
   */
  private val unitsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "unitParts",
      type = CompiledNotNullType(
        CompiledListType(
          UnitPart.type
        )
      )
    ).selections(unitPartsSelections).build()
  )

  /**
   * A scenario selects no scalars of its own, only its units, so it contributes just the labels
   * found beneath them.
   */
  private val scenariosSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "units",
      type = CompiledNotNullType(
        CompiledListType(
          Unit.type
        )
      )
    ).selections(unitsSelections).build()
  )

  /**
   * Uses the same label fields for units listed directly on alarmResources, which is the second
   * route to Unit.unitParts.
   */
  private val resourceUnitLabelSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "color",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Gives the direct-unit path its own label wrapper, separate from the scenario path.
   */
  private val resourceUnitPartsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "label",
      type = CompiledNotNullType(Label.type)
    ).selections(resourceUnitLabelSelections).build()
  )

  /**
   * Same shape as unitsSelections, but wired to the resource-unit label lists.
   */
  private val resourceUnitsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "unitParts",
      type = CompiledNotNullType(
        CompiledListType(
          UnitPart.type
        )
      )
    ).selections(resourceUnitPartsSelections).build()
  )

  /**
   * These label fields serve alarmResources.labels, reached through AlarmLabel.label instead of
   * through units.
   */
  private val labelsLabelSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "name",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "color",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Each AlarmLabel exposes only its required label object.
   */
  private val labelsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "label",
      type = CompiledNotNullType(Label.type)
    ).selections(labelsLabelSelections).build()
  )

  /**
   * Three required lists all end in a label's id, name and color: scenarios → units → unitParts →
   * label, units → unitParts → label, and labels → label. Their elements are nullable, so for
   * example a scenarios list of [null, scenario] is accepted.
   */
  private val alarmResourcesSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "scenarios",
      type = CompiledNotNullType(
        CompiledListType(
          Scenario.type
        )
      )
    ).selections(scenariosSelections).build(), 
    CompiledField.Builder(
      name = "units",
      type = CompiledNotNullType(
        CompiledListType(
          Unit.type
        )
      )
    ).selections(resourceUnitsSelections).build(), 
    CompiledField.Builder(
      name = "labels",
      type = CompiledNotNullType(
        CompiledListType(
          AlarmLabel.type
        )
      )
    ).selections(labelsSelections).build()
  )

  /**
   * endDate is the only nullable scalar here. The event, organization, feedback and alarmResources
   * fields are required, so under GraphQL null propagation a null organization nulls the whole
   * alarm entry, which the nullable elements of alarms allow. feedback is the one list whose
   * elements are also non-null.
   */
  private val alarmsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "message",
      type = CompiledNotNullType(GraphQLString.type)
    ).build(), 
    CompiledField.Builder(
      name = "startDate",
      type = CompiledNotNullType(Timestamp.type)
    ).build(), 
    CompiledField.Builder(
      name = "endDate",
      type = Timestamp.type
    ).build(), 
    CompiledField.Builder(
      name = "event",
      type = CompiledNotNullType(Event.type)
    ).selections(eventSelections).build(), 
    CompiledField.Builder(
      name = "organization",
      type = CompiledNotNullType(Organization.type)
    ).selections(organizationSelections).build(), 
    CompiledField.Builder(
      name = "feedback",
      type = CompiledNotNullType(
        CompiledListType(
          CompiledNotNullType(Feedback.type)
        )
      )
    ).selections(feedbackSelections).build(), 
    CompiledField.Builder(
      name = "alarmResources",
      type = CompiledNotNullType(AlarmResources.type)
    ).selections(alarmResourcesSelections).build(), 
    CompiledField.Builder(
      name = "__typename",
      type = CompiledNotNullType(GraphQLString.type)
    ).build()
  )

  /**
   * Both fields are required, but the entries of alarms may be null, and that is where a null in a
   * required field inside one alarm stops spreading.
   */
  private val alarmsForUserSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "totalAlarms",
      type = CompiledNotNullType(GraphQLInt.type)
    ).build(), 
    CompiledField.Builder(
      name = "alarms",
      type = CompiledNotNullType(
        CompiledListType(
          Alarm.type
        )
      )
    ).selections(alarmsSelections).build()
  )

  /**
   * limit, offset and type are bound through CompiledVariable to the operation variables of the
   * same names, not to literals, so their values are taken from the variables supplied at run
   * time. The alarmsForUser field itself is nullable, so the whole result can be null.
   */
  private val rootSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "alarmsForUser",
      type = AlarmList.type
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
    )).selections(alarmsForUserSelections).build()
  )

  /**
   * Returns the same prebuilt list on every call, so nothing is rebuilt per request.
   */
  public val __root: List<CompiledSelection>
    get() = rootSelections
}
