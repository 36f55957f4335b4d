/*
 * Describes the GraphQL object type named Scenario as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Scenario {
  companion object {
    val type: ObjectType = ObjectType.Builder("Scenario").build()
  }
}
