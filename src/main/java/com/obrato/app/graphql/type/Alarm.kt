/*
 * Schema object type Alarm, whose cached records are keyed by its id field.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Alarm {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "Alarm"
    ).keyFields(listOf("id")
    ).build()
  }
}
