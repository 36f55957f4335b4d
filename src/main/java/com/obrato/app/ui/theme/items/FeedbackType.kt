/*
 * Names the three feedback states: accepted, waiting and declined.
 */
package com.obrato.app.ui.theme.items

enum class FeedbackType { ACCEPTED, WAITING, DECLINED }
