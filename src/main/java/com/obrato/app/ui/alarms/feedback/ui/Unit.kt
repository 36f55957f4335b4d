/*
 * Renders one unit of an alarm as an expandable card that summarises its members' feedback. The
 * overload taking AlarmQuery.Unit1 converts it to AlarmQuery.Unit and delegates, so both query
 * shapes share one layout. The main overload narrows the alarm-wide feedback list to this unit,
 * passes it to countFeedback for three coloured count badges, and lists only responded, positive
 * feedback ordered by sortFeedbackByName, pairing each entry with the label of the unit part it
 * names. Three previews exercise a populated unit, an empty one and a long list.
 */
package com.obrato.app.ui.alarms.feedback.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.Gson
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.ui.alarms.feedback.countFeedback
import com.obrato.app.ui.alarms.feedback.sortFeedbackByName
import com.obrato.app.ui.theme.green
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import com.obrato.app.ui.theme.red
import com.obrato.app.ui.theme.yellow
import com.obrato.app.ui.theme.items.ExpandableCard

import java.time.Instant

/**
 * Gson writes the Unit1 out by field name and reads it back as a Unit, so only fields whose names
 * and types match in both classes carry over, and a fresh object is built on every recomposition.
 */
@Composable
fun Unit(unit: AlarmQuery.Unit1, alarmFeedback: List<AlarmQuery.Feedback>, alarmEndDate: Instant?, expanded: Boolean = false){
    // Unit1 is mapped onto Unit through a JSON round trip
    val localUnit = Gson().fromJson(Gson().toJson(unit), AlarmQuery.Unit::class.java)
    Unit(unit = localUnit, alarmFeedback = alarmFeedback, alarmEndDate = alarmEndDate, expanded = expanded)
}

@Composable
fun Unit(unit: AlarmQuery.Unit, alarmFeedback: List<AlarmQuery.Feedback>, alarmEndDate: Instant?, expanded: Boolean = false){
    // The feedback list covers the whole alarm, so only entries whose unitID equals this unit's id
    // belong here; an empty result leads to the empty-state text below.
    val unitFeedback = alarmFeedback.filter {feedback -> feedback.unitID == unit.id }
    val count = countFeedback(unitFeedback)
    // Only RESPONDED entries whose feedback flag is true count as positive; a RESPONDED entry with
    // false, or an entry in any other state, never gets a row in the card body.
    val positiveUnitFeedback = unitFeedback
        .filter { feedback ->
            feedback.state == FeedbackState.RESPONDED && feedback.feedback
        }
    // The sorted list drives the rows, while the emptiness check below uses the unsorted one; both
    // hold the same entries.
    val positiveUnitFeedbackSorted = sortFeedbackByName(positiveUnitFeedback)
    ExpandableCard(
        expanded,
        {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the name whatever width the three badges and spacers leave, and
                // it is cut to one ellipsized line so a long name cannot push the badges off the
                // row.
                Text(text = unit.name, modifier = Modifier.weight(1f), fontSize = 18.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
                Spacer(modifier = Modifier.width(marginDefault))
                // The three badges show the accepted, waiting and declined counts from
                // countFeedback in green, yellow and red, in that order.
                Box(
                    modifier = Modifier
                        .background(green, shape = MaterialTheme.shapes.small)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(text = count.accepted.toString(), color = Color.White, fontSize = 18.sp)
                }
                Spacer(modifier = Modifier.width(marginSmall))
                Box(
                    modifier = Modifier
                        .background(yellow, shape = MaterialTheme.shapes.small)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(text = count.waiting.toString(), color = Color.White, fontSize = 18.sp)
                }
                Spacer(modifier = Modifier.width(marginSmall))
                Box(
                    modifier = Modifier
                        .background(red, shape = MaterialTheme.shapes.small)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(text = count.declined.toString(), color = Color.White, fontSize = 18.sp)
                }
            }
        },
        {
            Column(verticalArrangement = Arrangement.spacedBy(marginDefault), horizontalAlignment = Alignment.Start){
                if(positiveUnitFeedback.isNotEmpty()) {
                    // Each positive entry is matched to the first unit part whose label id equals
                    // its labelID; with labels 1 and 2 as in the first preview, feedback for label
                    // 1 pairs with the first part.
                    positiveUnitFeedbackSorted.forEach { feedback ->
                        val unitPart = unit.unitParts.firstOrNull { part ->
                            part?.label?.id == feedback.labelID
                        }
                        // Entries whose label matches no unit part are skipped, so a unit with
                        // positive feedback but no matching parts shows an empty column instead of
                        // the no-accepted text, as in the third preview.
                        if (unitPart != null) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Weights 2f and 1f split the width left after the spacer two to
                                // one, giving the response two thirds and the label one third,
                                // each aligned to its own edge.
                                UserResponse(
                                    feedback = feedback,
                                    scheduledTime = alarmEndDate,
                                    modifier = Modifier
                                        .weight(2f)
                                        .wrapContentWidth(Alignment.Start)
                                )
                                Spacer(modifier = Modifier.width(marginDefault))
                                Label(
                                    labelName = unitPart.label.name, labelColor = unitPart.label.color, modifier = Modifier
                                        .weight(1f)
                                        .wrapContentWidth(Alignment.End)
                                )
                            }
                        }
                    }
                } else {
                    Text(text = stringResource(R.string.alarm_feedback_no_accepted), fontSize = 15.sp)
                }
            }
        }
    )
}

@Preview
@Composable
private fun UnitTest(){
    // Three responses for unit 1: the two positive ones on labels 1 and 2 produce two rows, while
    // the third has feedback false and gets no row.
    Unit(
        unit = AlarmQuery.Unit(1, "Bombensprengkommando", listOf(
            AlarmQuery.UnitPart(AlarmQuery.Label(1, "Rotes Kabel", "#ff0000")),
            AlarmQuery.UnitPart(AlarmQuery.Label(2, "Blaues Kabel", "#0000ff")),
        )),
        alarmFeedback = listOf(
            AlarmQuery.Feedback(AlarmQuery.User(1, "Gundula Gause", null, ""),1, 1, true, FeedbackState.RESPONDED, null),
            AlarmQuery.Feedback(AlarmQuery.User(2, "Claus Kleber", null, ""),1, 2, true, FeedbackState.RESPONDED, null),
            AlarmQuery.Feedback(AlarmQuery.User(3, "Bettina Schausten", null, ""),1, 1, false, FeedbackState.RESPONDED, null),
        ),
        alarmEndDate = null,
        expanded = true
    )
}

@Preview
@Composable
private fun UnitTestEmpty(){
    // With no feedback the filtered list is empty, so the expanded card shows only the no-accepted
    // text.
    Unit(unit = AlarmQuery.Unit(0, "Bombensprengkommando", listOf()), alarmFeedback = listOf(), alarmEndDate = null, expanded = true)
}

@Preview
@Composable
private fun UnitTestManyPositiveResponses(){
    // A thousand positive responses on label 1 against a unit with no parts load the header with a
    // long list, while no rows render because no part matches.
    val feedback = mutableListOf<AlarmQuery.Feedback>()
    (1..1000).forEach { i ->
        feedback.add(AlarmQuery.Feedback(AlarmQuery.User(i, "", null, ""),1, 1, true, FeedbackState.RESPONDED, null))
    }
    Unit(
        unit = AlarmQuery.Unit(1, "Bombensprengkommando", listOf()),
        alarmFeedback = feedback,
        alarmEndDate = null,
        expanded = false
    )
}
