/*
 * Schema object type AppointmentParticipant, declared with no key fields for its cache records.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class AppointmentParticipant {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "AppointmentParticipant"
    ).build()
  }
}
