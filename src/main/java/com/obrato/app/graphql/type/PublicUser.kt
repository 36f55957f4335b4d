/*
 * Describes the PublicUser object type, declaring id as its sole key field.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class PublicUser {
  companion object {
    val type: ObjectType = ObjectType.Builder("PublicUser").keyFields(listOf("id")).build()
  }
}
