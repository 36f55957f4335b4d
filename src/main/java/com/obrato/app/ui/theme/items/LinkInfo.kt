package com.obrato.app.ui.theme.items

// URL of a link and its start and end indexes within a text
private data class LinkInfo(
    val url: String,
    val start: Int,
    val end: Int,
)
