/*
 * Decorates a paging flow so that each collection goes through
 * AvailabilityViewModelScheduledChangesCollector, which keeps the model's changesScheduled list in
 * step with the pages emitted.
 */
package com.obrato.app.ui.availability

import androidx.paging.PagingData
import com.obrato.app.services.ScheduledAvailabilityChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AvailabilityViewModelScheduledChangesFlow(
    private val flow: Flow<PagingData<ScheduledAvailabilityChange>>,
    private val model: AvailabilityViewModel
) : Flow<PagingData<ScheduledAvailabilityChange>> {
  override suspend fun collect(collector: FlowCollector<PagingData<ScheduledAvailabilityChange>>) {
    // A new wrapping collector is made for each collect call, and the upstream flow runs only
    // while it is being collected.
    flow.collect(
        AvailabilityViewModelScheduledChangesCollector(
            collector,
            model
        )
    )
  }
}
