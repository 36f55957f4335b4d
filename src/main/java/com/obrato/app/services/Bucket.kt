package com.obrato.app.services

/**
 * A storage bucket holding files of an alarm. Being a data class, two entries with the same id
 * and name are equal, which is how the alarm details list each bucket once.
 */
data class Bucket(
    val id: Int,
    val name: String
)
