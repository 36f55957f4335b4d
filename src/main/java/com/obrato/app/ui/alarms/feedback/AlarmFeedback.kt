package com.obrato.app.ui.alarms.feedback

import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.ui.theme.items.FeedbackCount
import com.obrato.app.ui.theme.items.FeedbackType

/**
 * The filter a feedback entry falls under: a yes answer is accepted, a pending one waiting, and a
 * no answer, a timeout or an unavailable user declined. SWITCHED entries were replaced by the
 * user's newer entry and fall under none, so each user is counted once.
 */
private fun AlarmQuery.Feedback.type(): FeedbackType? = when (state) {
    // The feedback flag matters only for RESPONDED entries; for every other state it is ignored.
    FeedbackState.RESPONDED -> if (feedback) FeedbackType.ACCEPTED else FeedbackType.DECLINED
    FeedbackState.WAITING -> FeedbackType.WAITING
    // Timed-out and unavailable entries have no type of their own and count toward declined.
    FeedbackState.TIMEDOUT, FeedbackState.UNAVAILABLE -> FeedbackType.DECLINED
    else -> null
}

/**
 * Counts the entries per filter, for example a yes, a no and two pending answers give 1, 2, 1.
 */
fun countFeedback(feedback: List<AlarmQuery.Feedback>): FeedbackCount {
    // Each entry's type is worked out once. Entries with a null type match none of the counts, so
    // accepted + waiting + declined can be less than the list size.
    val types = feedback.map { it.type() }
    return FeedbackCount(
        accepted = types.count { it == FeedbackType.ACCEPTED },
        waiting = types.count { it == FeedbackType.WAITING },
        declined = types.count { it == FeedbackType.DECLINED }
    )
}

/**
 * Keeps the entries of one filter, in their order.
 */
fun filterFeedback(feedback: List<AlarmQuery.Feedback>, type: FeedbackType): List<AlarmQuery.Feedback> =
    feedback.filter { it.type() == type }

/**
 * Sorts by display name, ignoring case; users without a name come last.
 */
fun sortFeedbackByName(feedback: List<AlarmQuery.Feedback>): List<AlarmQuery.Feedback> =
    feedback.sortedWith(compareBy(nullsLast(String.CASE_INSENSITIVE_ORDER)) { it.user.displayName })

/**
 * Sorts by response time, earliest first; entries without one come last.
 */
fun sortFeedbackByResponseTime(feedback: List<AlarmQuery.Feedback>): List<AlarmQuery.Feedback> =
    feedback.sortedWith(compareBy(nullsLast()) { it.responseTime })
