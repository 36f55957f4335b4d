/*
 * Maps the GraphQL Float scalar to kotlin.Double through a single companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Float",
        "kotlin.Double"
    )
  }
}
