/*
 * Schema object type AppointmentRecurrence, declared with no key fields for its cache records.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class AppointmentRecurrence {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "AppointmentRecurrence"
    ).build()
  }
}
