/*
 * Maps the GraphQL Boolean scalar to kotlin.Boolean through a single companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLBoolean {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Boolean",
        "kotlin.Boolean"
    )
  }
}
