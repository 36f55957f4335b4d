/*
 * Converts Weekday to and from JSON for Gson, writing each value as its number.
 */
package com.obrato.app.services

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class WeekdayTypeAdapter : TypeAdapter<Weekday>() {
    override fun write(out: JsonWriter, value: Weekday) {
        out.value(value.value)
    }

    override fun read(reader: JsonReader): Weekday {
        // nextString also accepts a JSON number, so both 3 and "3" read as WEDNESDAY.
        return Weekday.fromKey(reader.nextString())
    }

}
