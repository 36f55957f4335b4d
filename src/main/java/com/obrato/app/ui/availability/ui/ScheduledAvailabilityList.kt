/*
 * Shows a paged list of scheduled availability changes inside a pull-to-refresh container, and
 * reloads it both when the user pulls down and when the "updateScheduledAvailabilityChanges"
 * broadcast arrives. The refresh load state picks one of three bodies: an error view with retry,
 * an empty-state message, or the lazy list. Each row is given the change time of the row after it,
 * and a failed page append adds a retry button at the end of the list.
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
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.zIndex
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.obrato.app.R
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.ui.other.BroadcastReceiver
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.items.DividerThreeDots
import com.obrato.app.ui.theme.items.ListStateEmpty
import com.obrato.app.ui.theme.items.ListStateError

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ScheduledAvailabilityList(
    changes: LazyPagingItems<ScheduledAvailabilityChange>,
    onLongClick: (ScheduledAvailabilityChange) -> Unit
) {
    // Any broadcast with this action restarts paging from the first page, so changes made
    // elsewhere appear without a manual pull.
    BroadcastReceiver("updateScheduledAvailabilityChanges") {
        changes.refresh()
    }
    // Only the refresh load drives the spinner; loading further pages while scrolling does not
    // show it.
    val isRefreshing = changes.loadState.refresh is LoadState.Loading
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = {
            changes.refresh()
        },
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // The zIndex keeps the indicator above the list, which is added later in the Box and would
        // otherwise be drawn over it.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .zIndex(999f),
            contentColor = MaterialTheme.colors.primary
        )
        // The error check comes before the empty check, so a failed first load shows the retry
        // view rather than the empty message.
        if (changes.loadState.refresh is LoadState.Error) {
            ListStateError {
                changes.refresh()
            }
        } else if (changes.itemCount == 0) {
            ListStateEmpty(stringResource(id = R.string.availability_empty))
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = rememberLazyListState(),
                contentPadding = PaddingValues(marginDefault),
                verticalArrangement = Arrangement.spacedBy(marginDefault)
            ) {
                items(changes.itemCount) { index ->
                    val item = changes[index]!!
                    // Reading items by index also tells the paging library how far the user has
                    // scrolled, which is what triggers loading of further pages.
                    ScheduledAvailabilityChangeItem(
                        item,
                        if (changes.itemCount > index + 1) changes[index + 1]?.changeTime else null,
                        onLongClick = { onLongClick(item) }
                    )
                    // Dividers go only between rows: with 3 items, indices 0 and 1 get one and
                    // index 2 does not.
                    if (index < changes.itemCount - 1) {
                        DividerThreeDots(
                            modifier = Modifier.padding(
                                start = marginDefault,
                                top = marginDefault
                            )
                        )
                    }
                }
                // Retrying asks again only for the failed page, so rows already loaded stay in
                // place.
                if (changes.loadState.append is LoadState.Error) {
                    item {
                        TextButton(onClick = { changes.retry() }) { Text("show more...") }
                    }
                }
            }
        }
    }
}
