/*
 * Describes, as a tree of Apollo compiled fields, the data that the single-alarm query asks for,
 * starting at one `alarm` object and reaching its event, organization, feedback, optional content,
 * files and alarm resources. Each private list holds the sub-fields of one object field, and a
 * parent field attaches that list through `selections(...)`. Only `__root` is public, and it is
 * the entry point that ties the tree to the `alarmID` and `updateForUser` variables. A Kotlin
 * object initializes its properties from top to bottom, so every child list must be declared above
 * the list that refers to it.
 */
package com.obrato.app.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.obrato.app.graphql.type.Alarm
import com.obrato.app.graphql.type.AlarmLabel
import com.obrato.app.graphql.type.AlarmResources
import com.obrato.app.graphql.type.Event
import com.obrato.app.graphql.type.EventAbort
import com.obrato.app.graphql.type.EventSeverity
import com.obrato.app.graphql.type.Feedback
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.graphql.type.FileWithBucketName
import com.obrato.app.graphql.type.GraphQLBoolean
import com.obrato.app.graphql.type.GraphQLFloat
import com.obrato.app.graphql.type.GraphQLInt
import com.obrato.app.graphql.type.GraphQLString
import com.obrato.app.graphql.type.Label
import com.obrato.app.graphql.type.OptionalContent
import com.obrato.app.graphql.type.Organization
import com.obrato.app.graphql.type.OrganizationLocation
import com.obrato.app.graphql.type.PublicUser
import com.obrato.app.graphql.type.Scenario
import com.obrato.app.graphql.type.Timestamp
import com.obrato.app.graphql.type.Unit
import com.obrato.app.graphql.type.UnitPart

// 'selections' contains the fields that should be selected when querying the type
object AlarmQuerySelections {
  /**
   * Fields read from an event's abort record. `message` is nullable, but `time` must be present
   * whenever the abort object is returned.
   */
  private val __abort = listOf(
    CompiledField.Builder(
      name = "message", 
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "time", 
      type = Timestamp.type.notNull()
    ).build()
  )

  /**
   * All four severity fields are non-null, so a severity object that the response returns must
   * carry a name, level, color and icon.
   */
  private val __severity = listOf(
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "level", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "color", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "icon", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * The nested lists are attached with `selections`, so the event only needs `__abort` and
   * `__severity` to be declared above it. Both `abort` and `severity` are nullable, so an event
   * may come back without either one.
   */
  private val __event = listOf(
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "abort", 
      type = EventAbort.type
    ).selections(__abort).build(),
    CompiledField.Builder(
      name = "severity", 
      type = EventSeverity.type
    ).selections(__severity).build()
  )

  /**
   * Coordinates and address of an organization's location, all nullable, so a location may have
   * none of them filled in.
   */
  private val __location = listOf(
    CompiledField.Builder(
      name = "address", 
      type = GraphQLString.type
    ).build(),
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
   * `__typename` is requested here as it is on the other object lists, so the response records the
   * concrete type of each organization. `location` expands into `__location`, which is why that
   * list comes first.
   */
  private val __organization = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "avatarURL", 
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "location", 
      type = OrganizationLocation.type
    ).selections(__location).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * `displayName` carries the constant argument `orderBySurname = true`. Apollo's normalized cache
   * treats a field with different argument values as a different field, so this value and the
   * `false` used in `__users` are stored separately.
   */
  private val __user = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "displayName", 
      type = GraphQLString.type
    ).arguments(listOf(CompiledArgument.Builder(
        name = "orderBySurname", 
        value = true
      ).build())).build(),
    CompiledField.Builder(
      name = "avatarURL", 
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Feedback always has a user, a boolean answer and a state. `unitID`, `labelID` and
   * `responseTime` are nullable, so feedback may exist without being tied to a unit or label and
   * before any response time is set.
   */
  private val __feedback = listOf(
    CompiledField.Builder(
      name = "user", 
      type = PublicUser.type.notNull()
    ).selections(__user).build(),
    CompiledField.Builder(
      name = "unitID", 
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "labelID", 
      type = GraphQLInt.type
    ).build(),
    CompiledField.Builder(
      name = "feedback", 
      type = GraphQLBoolean.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "state", 
      type = FeedbackState.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "responseTime", 
      type = Timestamp.type
    ).build()
  )

  /**
   * Both lists are nullable as a whole, and so are their elements. `fileKeyIDs` and `fileKeyNames`
   * are separate lists, and nothing here requires the two to have the same length.
   */
  private val __optionalContent = listOf(
    CompiledField.Builder(
      name = "address", 
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "latitude", 
      type = GraphQLFloat.type
    ).build(),
    CompiledField.Builder(
      name = "longitude", 
      type = GraphQLFloat.type
    ).build(),
    CompiledField.Builder(
      name = "fileKeyIDs", 
      type = GraphQLInt.type.list()
    ).build(),
    CompiledField.Builder(
      name = "fileKeyNames", 
      type = GraphQLString.type.list()
    ).build()
  )

  /**
   * Unlike in `__optionalContent`, `fileKeyIDs` here is a non-null list, although its elements may
   * still be null.
   */
  private val __files = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "bucketID", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "bucketName", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "fileKeyIDs", 
      type = GraphQLInt.type.list().notNull()
    ).build()
  )

  /**
   * This label leaf is used only by `__unitParts`, on the scenario branch of the tree.
   */
  private val __label = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "color", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Each unit part contributes only its label. The label is non-null, so a unit part can never
   * come back without one.
   */
  private val __unitParts = listOf(
    CompiledField.Builder(
      name = "label", 
      type = Label.type.notNull()
    ).selections(__label).build()
  )

  /**
   * Units under a scenario. Both the `unitParts` list and the label inside each part are non-null.
   */
  private val __units = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "unitParts", 
      type = UnitPart.type.list().notNull()
    ).selections(__unitParts).build()
  )

  /**
   * A scenario selects nothing but its units. It reaches labels through three levels: scenario,
   * then unit, then unit part, then label.
   */
  private val __scenarios = listOf(
    CompiledField.Builder(
      name = "units", 
      type = Unit.type.list().notNull()
    ).selections(__units).build()
  )

  /**
   * This list has the same fields as `__label`, but it is a separate instance used only on the
   * `alarmResources.units` branch. A change to one list does not reach the other.
   */
  private val __resourceUnitLabel = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "color", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Unit parts for units that are listed directly under alarm resources. They expand into
   * `__resourceUnitLabel`.
   */
  private val __resourceUnitParts = listOf(
    CompiledField.Builder(
      name = "label", 
      type = Label.type.notNull()
    ).selections(__resourceUnitLabel).build()
  )

  /**
   * Unit fields for the `units` list directly under alarm resources. The shape matches `__units`
   * except for the nested label list.
   */
  private val __resourceUnits = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "unitParts", 
      type = UnitPart.type.list().notNull()
    ).selections(__resourceUnitParts).build()
  )

  /**
   * This is a third copy of the id, name and color label fields, read for each entry of
   * `alarmResources.labels`.
   */
  private val __labelItemLabel = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "name", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "color", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Each entry of an alarm's `labels` list exposes only its non-null `label`.
   */
  private val __labels = listOf(
    CompiledField.Builder(
      name = "label", 
      type = Label.type.notNull()
    ).selections(__labelItemLabel).build()
  )

  /**
   * `orderBySurname` is `false` here, unlike the `true` used in `__user` for feedback authors. The
   * same user can therefore hold two cached `displayName` entries.
   */
  private val __users = listOf(
    CompiledField.Builder(
      name = "displayName", 
      type = GraphQLString.type
    ).arguments(listOf(CompiledArgument.Builder(
        name = "orderBySurname", 
        value = false
      ).build())).build(),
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
   * Alarm resources group four non-null lists, namely scenarios, units, labels and users. Each
   * list maps to its own selection list declared above.
   */
  private val __alarmResources = listOf(
    CompiledField.Builder(
      name = "scenarios", 
      type = Scenario.type.list().notNull()
    ).selections(__scenarios).build(),
    CompiledField.Builder(
      name = "units", 
      type = Unit.type.list().notNull()
    ).selections(__resourceUnits).build(),
    CompiledField.Builder(
      name = "labels", 
      type = AlarmLabel.type.list().notNull()
    ).selections(__labels).build(),
    CompiledField.Builder(
      name = "users", 
      type = PublicUser.type.list().notNull()
    ).selections(__users).build()
  )

  /**
   * The top level of the alarm. `feedback` is a non-null list whose elements are also non-null,
   * while `files` may be null and may hold null elements. `event`, `organization` and
   * `alarmResources` are required. `endDate` and `optionalContent` may be missing.
   */
  private val __alarm = listOf(
    CompiledField.Builder(
      name = "id", 
      type = GraphQLInt.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "message", 
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "startDate", 
      type = Timestamp.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "endDate", 
      type = Timestamp.type
    ).build(),
    CompiledField.Builder(
      name = "event", 
      type = Event.type.notNull()
    ).selections(__event).build(),
    CompiledField.Builder(
      name = "organization", 
      type = Organization.type.notNull()
    ).selections(__organization).build(),
    CompiledField.Builder(
      name = "feedback", 
      type = Feedback.type.notNull().list().notNull()
    ).selections(__feedback).build(),
    CompiledField.Builder(
      name = "optionalContent", 
      type = OptionalContent.type
    ).selections(__optionalContent).build(),
    CompiledField.Builder(
      name = "files", 
      type = FileWithBucketName.type.list()
    ).selections(__files).build(),
    CompiledField.Builder(
      name = "alarmResources", 
      type = AlarmResources.type.notNull()
    ).selections(__alarmResources).build(),
    CompiledField.Builder(
      name = "__typename", 
      type = GraphQLString.type.notNull()
    ).build()
  )

  /**
   * Both arguments are `CompiledVariable` references, so their values come from the operation's
   * variables at execution time. `alarmID` is flagged with `isKey(true)` and `updateForUser` is
   * not, so only the alarm id counts as a key argument. The `alarm` field itself is nullable.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "alarm", 
      type = com.obrato.app.graphql.type.Alarm.type
    ).arguments(listOf(
        CompiledArgument.Builder(
          name = "alarmID", 
          value = CompiledVariable("alarmID")
        ).isKey(true).build(),
        CompiledArgument.Builder(
          name = "updateForUser", 
          value = CompiledVariable("updateForUser")
        ).build()
      )).selections(__alarm).build()
  )
}
