/*
 * Describes the GraphQL object type named Event as a shared companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Event {
  companion object {
    val type: ObjectType = ObjectType.Builder("Event").build()
  }
}
