/*
 * Describes the GraphQL object type named EventAbort as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class EventAbort {
  companion object {
    val type: ObjectType = ObjectType.Builder("EventAbort").build()
  }
}
