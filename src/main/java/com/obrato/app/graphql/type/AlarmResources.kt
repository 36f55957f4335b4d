/*
 * Schema object type AlarmResources, declared without any key fields for caching.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class AlarmResources {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "AlarmResources"
    ).build()
  }
}
