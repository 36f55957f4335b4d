/*
 * Maps the GraphQL Timestamp scalar to java.time.Instant through a companion constant.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class Timestamp {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        name = "Timestamp",
        "java.time.Instant"
    )
  }
}
