/*
 * Describes the Organization object type, declaring id as its sole key field.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Organization {
  companion object {
    val type: ObjectType = ObjectType.Builder("Organization").keyFields(listOf("id")).build()
  }
}
