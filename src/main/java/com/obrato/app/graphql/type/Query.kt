/*
 * Describes the GraphQL object type named Query as a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Query {
  companion object {
    val type: ObjectType = ObjectType.Builder("Query").build()
  }
}
