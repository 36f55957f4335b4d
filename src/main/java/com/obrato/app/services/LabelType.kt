package com.obrato.app.services

/**
 * Values of the type query parameter of the labels endpoint. NORMAL leaves out smart labels, ALL
 * includes them.
 */
enum class LabelType(val value: String) {
    /**
     * value is the string sent as the query parameter; the constant name is never sent.
     */
    NORMAL("normal"),
    ALL("all")
}
