/*
 * Describes the GraphQL object type named EventSeverity as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class EventSeverity {
  companion object {
    val type: ObjectType = ObjectType.Builder("EventSeverity").build()
  }
}
