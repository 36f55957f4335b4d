/*
 * Maps the GraphQL ID scalar to kotlin.String through a single companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLID {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "ID",
        "kotlin.String"
    )
  }
}
