/*
 * Renders the alarm overview screen in Compose: a themed scaffold, a pull-to-refresh paged list of
 * alarm cards, and the card itself. AlarmList reads a LazyPagingItems of GraphQL Alarm results,
 * picks out loaded alarms that have no end date and still await the current user's feedback, and
 * can show them in their own section above the full list. Each AlarmCard resolves the user's own
 * feedback label through findLabel, which searches the alarm's resources. Every tap target starts
 * AlarmDetailsActivity with the alarm ID, and the two buttons add a tab destination. Pull
 * gestures, the retry action and an "alarmAnswered" broadcast all call refresh on the same paging
 * items.
 */
package com.obrato.app.ui.overview

import android.content.Intent
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Domain
import androidx.compose.material.icons.filled.NotInterested
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.TimerOff
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.obrato.app.R
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.AlarmListQuery.Alarm
import com.obrato.app.graphql.AlarmListQuery.AlarmResources
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.ui.alarms.AlarmDetailsActivity
import com.obrato.app.ui.alarms.feedback.ui.Label
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall
import com.obrato.app.ui.theme.items.Avatar
import com.obrato.app.ui.theme.items.GaBadge
import com.obrato.app.ui.theme.items.ListStateEmpty
import com.obrato.app.ui.theme.items.ListStateError
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Entry composable for the screen: wraps everything in ObraToTheme and a Scaffold whose floating
 * action button and body are supplied by AlarmsFragmentFab and AlarmsFragmentContent.
 */
@Composable
fun AlarmsFragmentLayout(myAlarms: Flow<PagingData<Alarm>>,  allAlarms: Flow<PagingData<Alarm>>, currentUserID: Int) {
	// The context is read once here so the FAB composable receives it as a plain parameter.
	val context = LocalContext.current

	ObraToTheme {
		Scaffold(
			floatingActionButton = {
				AlarmsFragmentFab(context)
			},
		) {
			// The arguments go in the order myAlarms, currentUserID, allAlarms, which differs from
			// this function's own parameter order, so keep both lists in step when changing either
			// signature.
			paddingValues -> AlarmsFragmentContent(myAlarms, currentUserID, allAlarms, paddingValues)
		}
	}
}


/**
 * Shows one paged alarm list with pull-to-refresh, empty and error states, append footers and,
 * when showOngoingAlarms is true, an extra ongoing section at the top.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlarmList(items: LazyPagingItems<Alarm>, currentUserID: Int, showOngoingAlarms: Boolean) {
	// Only pages already loaded are checked, so an ongoing alarm on a page not yet fetched is
	// missing here. For example, with three loaded alarms where two have no endDate and only one
	// of those has a WAITING feedback from currentUserID, exactly one card lands in the ongoing
	// section.
	val ongoingAlarms = items.itemSnapshotList.items.filter {
		it.endDate == null && it.feedback.any { feedback -> feedback.user.id == currentUserID && feedback.state == FeedbackState.WAITING }
	}

	// Only the refresh load drives the spinner. Append loads have their own footer item further
	// down.
	val isRefreshing = items.loadState.refresh is LoadState.Loading
	// Keyed on items so the same lambda instance survives recompositions until a different paging
	// object arrives.
	val onRefresh = remember(items) {{ items.refresh() }}

	// The broadcast intent is ignored; any "alarmAnswered" broadcast just reloads the list so
	// feedback states and the ongoing section update.
	val onAlarmAnswered = remember(items) {{intent: Intent -> items.refresh()}}
	BroadcastReceiver("alarmAnswered", onAlarmAnswered)

	val state = rememberPullRefreshState(isRefreshing, onRefresh)

	Box(modifier = Modifier
		.fillMaxSize()
		.pullRefresh(state)
	) {
		// The high zIndex keeps the indicator drawn above the list content inside the same Box.
		PullRefreshIndicator(
			refreshing = isRefreshing,
			state = state,
			modifier = Modifier
				.align(Alignment.TopCenter)
				.zIndex(999f),
			contentColor = MaterialTheme.colors.primary
		)

		// The checks are ordered so that a refresh error wins over everything else, and an item
		// count of zero shows the empty state even when the ongoing headers would otherwise
		// appear. During a first load with nothing cached, the empty state therefore sits under
		// the refresh indicator.
		if (items.loadState.refresh is LoadState.Error) {
			val onRetry = remember(items) {{ items.refresh() }}
			ListStateError(onRetry)
		} else if (items.itemCount == 0) {
			ListStateEmpty(stringResource(R.string.alarms_empty))
		} else {
			val listState = rememberLazyListState()

			LazyColumn(
				state = listState,
				modifier = Modifier.fillMaxSize(),
				contentPadding = PaddingValues(marginDefault),
				verticalArrangement = Arrangement.spacedBy(marginDefault)
			) {
				// The header, the ongoing cards or placeholder, and the "all alarms" header are
				// fixed items placed before the paged items.
				if (showOngoingAlarms) {
					item {
						AlarmsOngoingHeader()
					}
					if (ongoingAlarms.isNotEmpty()) {
						// These alarms are not removed from the paged list, so each also appears
						// again, without the pulse, in the full list below.
						for (alarm in ongoingAlarms) {
							item { AlarmCard(alarm, currentUserID, isOngoing = true) }
						}
						item {
							AlarmsOngoingFooter()
						}
					} else {
						item { NoOngoingAlarms() }
					}
					item {
						AllAlarmsHeader()
					}
				}


				// Reading items[index] lets the paging library fetch further pages as the user
				// scrolls. A null entry, such as a placeholder, renders nothing.
				items(items.itemCount) { index ->
					items[index]?.let { AlarmCard(it, currentUserID, isOngoing = false) }
				}
				// Append state is checked separately from refresh, so the loading row or the retry
				// row only follows the already shown items.
				if (items.loadState.append is LoadState.Loading) {
					item {
						LoadingMoreItem()
					}
				}
				if (items.loadState.append is LoadState.Error) {
					item {
						AppendErrorItem(items)
					}
				}
			}
		}
	}
}

/**
 * A clickable card for one alarm showing severity, organization, event, the user's own response,
 * message, start and optional end time, plus two buttons that open specific detail tabs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlarmCard(alarm: Alarm, currentUserID: Int, isOngoing: Boolean) {
	val context = LocalContext.current

	// Takes the user's first feedback entry whatever its state, so the response row below also
	// shows for answered alarms.
	val myResponse = alarm.feedback.firstOrNull { it.user.id == currentUserID}
	val userResponseLabelID = myResponse?.labelID
	// A labelID of null or 0 skips the lookup, and the card then shows the "directly" text with a
	// person icon instead of a label.
	val userResponseUnitLabel = if (userResponseLabelID != null && userResponseLabelID != 0) findLabel(alarm.alarmResources, userResponseLabelID) else null

	// The transition runs for every card. Its value is only applied when isOngoing is true,
	// scaling 1.0 to 1.25 over 1500 ms and back, so one full pulse lasts 3000 ms.
	val infiniteTransition = rememberInfiniteTransition(label = "ongoing_alarm")
	val ongoingAlarmAnimation by infiniteTransition.animateFloat(
		initialValue = 1.0f,
		targetValue = 1.25f,
		animationSpec = infiniteRepeatable(
			animation = tween(1500),
			repeatMode = RepeatMode.Reverse
		), label = "ongoing_alarm"
	)

	// Remembered per context and alarm so the click lambda is rebuilt only when either changes. It
	// opens details without a tab extra.
	val onClick = remember(context, alarm) { {
		val intent = Intent(context, AlarmDetailsActivity::class.java)
		intent.putExtra(AlarmDetailsActivity.BUNDLE_ALARM_ID, alarm.id)
		context.startActivity(intent)
	} }

	Card(
		onClick = onClick,
		modifier = Modifier.fillMaxWidth(),
	) {
		Column(modifier = Modifier.padding(marginDefault), verticalArrangement = Arrangement.spacedBy(marginDefault)) {
			// The spacer adds marginSmall on top of the column's marginDefault spacing, and it
			// appears only when a severity badge is drawn.
			alarm.event.severity?.let {
				GaBadge(it.icon, it.name, it.color)
				Spacer(modifier = Modifier.height(marginSmall))
			}

			Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
				// An empty Modifier leaves the avatar unscaled for cards outside the ongoing
				// section.
				Box(modifier = Modifier.then(if (isOngoing) Modifier.scale(ongoingAlarmAnimation) else Modifier)) {
					Avatar(
						imageUrl = alarm.organization.avatarURL,
						userName = alarm.organization.name,
						size = 60.dp,
					)
				}
				Column(verticalArrangement = Arrangement.spacedBy(marginSmall)) {

					Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
						// An abort object marks the event as aborted and swaps in a red icon.
						// Otherwise the normal report icon is used.
						if (alarm.event.abort != null) {
							Icon(Icons.Default.NotInterested, stringResource(R.string.alarms_event_aborted), tint = Color.Red)
						} else {
							Icon(Icons.Default.Report, stringResource(R.string.alarms_event))
						}
						Text(
							text = alarm.event.name,
							fontSize = 16.sp,
							fontWeight = FontWeight.Bold,
							overflow = TextOverflow.Ellipsis,
							maxLines = 2
						)
					}

					Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
						Icon(Icons.Default.Domain, stringResource(R.string.alarms_organization))
						Text(
							text = alarm.organization.name,
							fontSize = 16.sp,
							overflow = TextOverflow.Ellipsis,
							maxLines = 1
						)
					}
				}
			}

			Spacer(modifier = Modifier.height(marginSmall))
			// If the user has no feedback entry on this alarm, the whole function row is left out.
			if (myResponse != null) {
				Row(
					horizontalArrangement = Arrangement.spacedBy(marginDefault),
					verticalAlignment = Alignment.Top
				) {
					Icon(
						if (userResponseUnitLabel != null) Icons.AutoMirrored.Filled.Label else Icons.Default.Person,
						stringResource(R.string.alarms_function)
					)
					if (userResponseUnitLabel != null) {
						Label(
							labelName = userResponseUnitLabel.name,
							labelColor = userResponseUnitLabel.color,
						)
					} else {
						Text(
							text = stringResource(R.string.alarms_function_directly),
							fontSize = 16.sp
						)
					}
				}
			}
			Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
				Icon(Icons.AutoMirrored.Filled.Message, stringResource(R.string.alarms_message))
				Text(
					text = alarm.message,
					fontSize = 16.sp,
					overflow = TextOverflow.Ellipsis,
					maxLines = 3,
				)
			}
			Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
				Icon(Icons.Outlined.Timer, stringResource(R.string.alarms_startdate))
				// withZone is required because an Instant carries no calendar fields, and
				// formatting it with this pattern without a zone throws in java.time. The system
				// zone and locale are used, so the shown time follows the device settings.
				Text(
					text = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
						.withLocale(Locale.getDefault())
						.withZone(ZoneId.systemDefault())
						.format(alarm.startDate),
					fontSize = 16.sp,
				)
			}
			// The end date row appears only once the alarm has an endDate, the same field
			// AlarmList uses to decide whether an alarm is ongoing.
			alarm.endDate?.let {
				Row(
					horizontalArrangement = Arrangement.spacedBy(marginDefault),
					verticalAlignment = Alignment.Top
				) {
					Icon(Icons.Outlined.TimerOff, stringResource(R.string.alarms_enddate))
					Text(
						text = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
							.withLocale(Locale.getDefault())
							.withZone(ZoneId.systemDefault())
							.format(it),
						fontSize = 16.sp,
					)
				}
			}

			Spacer(modifier = Modifier.height(marginSmall))

			Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.Top) {
				// Like the card click, but it adds the feedback tab destination so the details
				// screen can open on that tab.
				val onFeedbackClick = remember(context, alarm) { {
					val intent = Intent(context, AlarmDetailsActivity::class.java)
					intent.putExtra(AlarmDetailsActivity.BUNDLE_ALARM_ID, alarm.id)
					intent.putExtra(AlarmDetailsActivity.BUNDLE_TAB_DESTINATION, AlarmDetailsActivity.TAB_DESTINATION_FEEDBACK)

					context.startActivity(intent)
				} }

				// Both buttons use weight 1 with fill, so they split the row width equally.
				OutlinedButton(
					modifier = Modifier
						.weight(weight = 1f, fill = true),
					onClick = onFeedbackClick
				) {
					AlarmFeedbackButtonText()
				}

				// Same intent as the feedback button, except it targets the units tab.
				val onUnitsClick = remember(context, alarm) { {
					val intent = Intent(context, AlarmDetailsActivity::class.java)
					intent.putExtra(AlarmDetailsActivity.BUNDLE_ALARM_ID, alarm.id)
					intent.putExtra(AlarmDetailsActivity.BUNDLE_TAB_DESTINATION, AlarmDetailsActivity.TAB_DESTINATION_UNITS)

					context.startActivity(intent)
				} }

				OutlinedButton(
					modifier = Modifier
						.weight(weight = 1f, fill = true),
					onClick = onUnitsClick,
				) {
					AlarmUnitsButtonText()
				}
			}
		}
	}
}

/**
 * Looks up a label by ID in three places in fixed order: labels on scenario unit parts, then
 * labels on top-level unit parts, then the alarm's own label list. The first match wins. Null
 * entries are skipped, and null unit or unit-part lists are treated as empty.
 */
private fun findLabel(alarmResources: AlarmResources, labelID: Int): AlarmListQuery.Label? {
	for (scenario in alarmResources.scenarios) {
		if (scenario == null) {
			continue
		}

		for (unit in scenario.units ?: emptyList()) {
			if (unit == null) {
				continue
			}

			for (unitPart in unit.unitParts ?: emptyList()) {
				if (unitPart == null) {
					continue
				}

				// A null label gives a null ID, which never equals the non-null labelID, so such
				// parts are passed over.
				if (unitPart.label?.id == labelID) {
					return unitPart.label
				}
			}
		}
	}


	// Reached only when no scenario matched. In the label preview, ID 1 exists in all three
	// sources and the scenario entry is returned.
	for (unit in alarmResources.units) {
		if (unit == null) {
			continue
		}

		for (unitPart in unit.unitParts ?: emptyList()) {
			if (unitPart == null) {
				continue
			}

			if (unitPart.label?.id == labelID) {
				// The top-level unit and label lists hold different generated types, so their
				// fields are copied into an AlarmListQuery.Label to give one return type.
				return AlarmListQuery.Label(id = unitPart.label.id, name = unitPart.label.name, color = unitPart.label.color)
			}
		}
	}

	for (label in alarmResources.labels) {
		if (label == null) {
			continue
		}

		if (label.label?.id == labelID) {
			return AlarmListQuery.Label(id = label.label.id, name = label.label.name, color = label.label.color)
		}
	}

	// Null means no label matched, and the card falls back to the "directly" text.
	return null
}


/**
 * Preview with a severity badge, no end date, and a response without a label, so the "directly"
 * row shows.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 700)
@Composable
private fun AlarmCardTest_EventNotAborted_WithEventSeverity() {
	val instant = Instant.now()

	AlarmCard(
		alarm = Alarm(
			id = 1,
			message = "Der Studebaker President war das luxuriöseste Automobil, das die Studebaker Corporation in South Bend (Indiana) in den Jahren 1927 bis 1942 herstellte.",
			startDate = instant,
			endDate = null,
			event = AlarmListQuery.Event(
				name = "Fun Fact",
				abort = null,
				severity = AlarmListQuery.Severity("Brandschutz", 0, "#ff0000", "\uD83D\uDD25"),
			),
			organization = AlarmListQuery.Organization(
				name = "ACME AG",
				avatarURL = null,
				id = 0,
				__typename = "",
			),
			feedback = listOf(AlarmListQuery.Feedback(
				user = AlarmListQuery.User(1, ""),
				labelID = null,
				state = FeedbackState.RESPONDED
			)),
			alarmResources = AlarmResources(scenarios = emptyList(), units = emptyList(), labels = emptyList()), __typename = "",
		),
		currentUserID = 1,
		isOngoing = false,
	)
}

/**
 * Preview with no severity and an end date five minutes after now, so the end time row appears.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 700)
@Composable
private fun AlarmCardTest_EventNotAborted_AlarmedDirectly_WithEndDate() {
	val instant = Instant.now()
	AlarmCard(
		alarm = Alarm(
			id = 1,
			message = "Der Studebaker President war das luxuriöseste Automobil, das die Studebaker Corporation in South Bend (Indiana) in den Jahren 1927 bis 1942 herstellte.",
			startDate = instant,
			endDate = Instant.now().plus(5, ChronoUnit.MINUTES),
			event = AlarmListQuery.Event(
				name = "Fun Fact",
				abort = null,
				severity = null
			),
			organization = AlarmListQuery.Organization(
				name = "ACME AG",
				avatarURL = null,
				id = 0,
				__typename = "",
			),
			feedback = listOf(AlarmListQuery.Feedback(
				user = AlarmListQuery.User(1, ""),
				labelID = null,
				state = FeedbackState.RESPONDED,
			)),
			alarmResources = AlarmResources(scenarios = emptyList(), units = emptyList(), labels = emptyList()),
			__typename = "",
		),
		currentUserID = 1,
		isOngoing = false,
	)
}

/**
 * Preview where label ID 1 exists in scenarios, units and labels, showing that the scenario label
 * is picked; isOngoing makes the avatar pulse.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 700)
@Composable
private fun AlarmCardTest_EventNotAborted_AlarmedWithLabel_WithoutEndDate() {
	val instant = Instant.now()

	AlarmCard(
		alarm = Alarm(
			id = 1,
			message = "Lorem & Ipsum",
			startDate = instant,
			endDate = null,
			event = AlarmListQuery.Event(
				name = "Ein Ereignis",
				abort = null,
				severity = null
			),
			organization = AlarmListQuery.Organization(
				name = "ACME AG",
				avatarURL = null,
				id = 0,
				__typename = "",
			),
			feedback = listOf(AlarmListQuery.Feedback(
				user = AlarmListQuery.User(1, ""),
				labelID = 1,
				state = FeedbackState.RESPONDED,
			)),
			alarmResources = AlarmResources(
				scenarios = listOf(
					AlarmListQuery.Scenario(
						units = listOf(
							AlarmListQuery.Unit(
								unitParts = listOf(AlarmListQuery.UnitPart(
									label = AlarmListQuery.Label(
										id = 1,
										name = "Kettensäge S",
										color = "#ee4400",
									)
								))
							)
						)
					)
				),
				units = listOf(
					AlarmListQuery.Unit1(
						unitParts = listOf(AlarmListQuery.UnitPart1(label = AlarmListQuery.Label1(
							id = 1,
							name = "Kettensäge U",
							color = "#ee4400"
						)))
					)
				),
				labels = listOf(AlarmListQuery.Label2(
					label = AlarmListQuery.Label3(
						id = 1,
						name = "Kettensäge L",
						color = "#ee4400"
					)
				)),
			), __typename = "",
		),
		currentUserID = 1,
		isOngoing = true,
	)
}

/**
 * Preview of an aborted event with no feedback entries, so the red abort icon shows and the
 * response row is absent.
 */
@Preview(showBackground = true, widthDp = 400, heightDp = 700)
@Composable
private fun AlarmCardTest_EventAborted_NotAlarmed_WithEndDate() {
	val instant = Instant.now()

	AlarmCard(
		alarm = Alarm(
			id = 1,
			message = "Ohne alarmierte Teilnehmer",
			startDate = instant,
			endDate = Instant.now(),
			event = AlarmListQuery.Event(
				name = "Ein abgebrochenes Ereignis mit einem längeren Namen",
				abort = AlarmListQuery.Abort(time = Instant.now()),
				severity = null,
			),
			organization = AlarmListQuery.Organization(
				name = "ACME AG",
				avatarURL = null,
				id = 0,
				__typename = "",
			),
			feedback = emptyList(),
			alarmResources = AlarmResources(scenarios = emptyList(), units = emptyList(), labels = emptyList()), __typename = "",
		),
		currentUserID = 1,
		isOngoing = false,
	)
}
