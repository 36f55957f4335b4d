/*
 * Shows a paged list of recurring availability changes, with pull-to-refresh, an error state and
 * an empty state. The paging data is reloaded when the "updateRecurringAvailabilityChanges"
 * broadcast arrives, when the user pulls down, or when retry is tapped in the error state. Each
 * row gets its change and the date of the next change, and a long press passes that change to the
 * caller.
 */
package com.obrato.app.ui.availability.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.zIndex
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.obrato.app.R
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.items.DividerThreeDots
import com.obrato.app.ui.theme.items.ListStateEmpty
import com.obrato.app.ui.theme.items.ListStateError

@ExperimentalMaterialApi
@Composable
fun RecurringAvailabilityList(
    changes: LazyPagingItems<RecurringAvailabilityChange>,
    onLongClick: (RecurringAvailabilityChange) -> Unit
) {
    BroadcastReceiver("updateRecurringAvailabilityChanges") {
        changes.refresh()
    }
    // Only the refresh load state drives the spinner, so loading further pages never shows the
    // pull indicator.
    val isRefreshing = changes.loadState.refresh is LoadState.Loading
    val pullRefreshState = rememberPullRefreshState(isRefreshing, { changes.refresh() })
    Box(Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
        // The high zIndex keeps the indicator drawn above the list content that shares this Box.
        PullRefreshIndicator(
            isRefreshing,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter).zIndex(999f),
            contentColor = MaterialTheme.colors.primary
        )
        // Error is checked before the item count, so a failed refresh shows the error view even if
        // items are still loaded.
        if (changes.loadState.refresh is LoadState.Error) {
            ListStateError { changes.refresh() }
        } else if (changes.itemCount == 0) {
            ListStateEmpty(stringResource(R.string.availability_empty))
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                rememberLazyListState(),
                contentPadding = PaddingValues(marginDefault),
                verticalArrangement = Arrangement.spacedBy(marginDefault)
            ) {
                // With three changes, row 0 gets changeDateInWeek(0) of row 1, and row 2 gets
                // changeDateInWeek(1) of row 0.
                items(changes.itemCount) { index ->
                    val change = changes[index]!!
                    // The last entry wraps around to the first change of the following week
                    val nextDate = if (changes.itemCount > index + 1) {
                        changes[index + 1]!!.changeDateInWeek(0)
                    } else {
                        changes[0]!!.changeDateInWeek(1)
                    }
                    // The click lambda is remembered per onLongClick and change, so the row gets
                    // the same lambda across recompositions.
                    RecurringAvailabilityChangeItem(change, nextDate, remember(onLongClick, change) {
                        { onLongClick(change) }
                    })

                    // The divider goes only between rows, never after the last one.
                    if (index < changes.itemCount - 1) {
                        DividerThreeDots(Modifier.padding(start = marginDefault, top = marginDefault))
                    }
                }
                // Only a failed append adds this trailing retry button, and retry() repeats just
                // the failed load.
                if (changes.loadState.append is LoadState.Error) {
                    item {
                        TextButton(
                            onClick = { changes.retry() }
                        ) {
                            Text(stringResource(R.string.loading_error))
                        }
                    }
                }
            }
        }
    }
}
