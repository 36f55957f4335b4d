/*
 * Holds the number of accepted, waiting and declined feedback items.
 */
package com.obrato.app.ui.theme.items

data class FeedbackCount(val accepted: Int, val waiting: Int, val declined: Int)
