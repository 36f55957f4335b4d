/*
 * Wraps a downstream collector so that every item of each emitted PagingData is also recorded in
 * the model's changesScheduled list before it is passed on unchanged.
 */
package com.obrato.app.ui.availability

import androidx.paging.PagingData
import androidx.paging.map
import com.obrato.app.services.ScheduledAvailabilityChange
import kotlinx.coroutines.flow.FlowCollector

internal class AvailabilityViewModelScheduledChangesCollector(
    private val collector: FlowCollector<PagingData<ScheduledAvailabilityChange>>,
    private val model: AvailabilityViewModel
) : FlowCollector<PagingData<ScheduledAvailabilityChange>> {
  override suspend fun emit(value: PagingData<ScheduledAvailabilityChange>) {
    // Each new page set starts a fresh record of the scheduled changes
    model.changesScheduled.clear()
    // Paging's map is applied as pages are consumed, so the list fills page by page rather than
    // all at once.
    val data = value.map { change ->
      model.changesScheduled.add(change)
      change
    }
    collector.emit(data)
  }
}
