/*
 * Describes the GraphQL object type named Feedback as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Feedback {
  companion object {
    val type: ObjectType = ObjectType.Builder("Feedback").build()
  }
}
