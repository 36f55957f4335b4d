/*
 * Maps the GraphQL Int scalar to kotlin.Int through a single companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLInt {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Int",
        "kotlin.Int"
    )
  }
}
