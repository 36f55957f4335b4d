/*
 * Describes the GraphQL object type named OrganizationLocation as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class OrganizationLocation {
  companion object {
    val type: ObjectType = ObjectType.Builder("OrganizationLocation").build()
  }
}
