/*
 * Schema object type Appointment, cached under a key combining id and startDate, in that order.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Appointment {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "Appointment"
    ).keyFields(listOf("id","startDate")
    ).build()
  }
}
