/*
 * Describes the GraphQL object type named UnitPart as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UnitPart {
  companion object {
    val type: ObjectType = ObjectType.Builder("UnitPart").build()
  }
}
