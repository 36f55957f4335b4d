/*
 * Maps the GraphQL String scalar to kotlin.String through a single companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLString {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "String",
        "kotlin.String"
    )
  }
}
