/*
 * Schema object type AlarmList, declared without any key fields for caching.
 */
package com.obrato.app.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class AlarmList {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(
    name = "AlarmList"
    ).build()
  }
}
