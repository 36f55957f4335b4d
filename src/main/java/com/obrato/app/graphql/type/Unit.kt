/*
 * Describes the GraphQL object type named Unit as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Unit {
  companion object {
    val type: ObjectType = ObjectType.Builder("Unit").build()
  }
}
