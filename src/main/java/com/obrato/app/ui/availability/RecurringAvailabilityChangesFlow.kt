/*
 * Wraps an upstream PagingData flow so that every collection is routed through a
 * RecurringAvailabilityChangesCollector, which caches the loaded changes for one organization in
 * the view model.
 */
package com.obrato.app.ui.availability

import androidx.paging.PagingData
import com.obrato.app.services.RecurringAvailabilityChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecurringAvailabilityChangesFlow(
    private val upstream: Flow<PagingData<RecurringAvailabilityChange>>,
    private val model: AvailabilityViewModel,
    private val organizationID: Int
) : Flow<PagingData<RecurringAvailabilityChange>> {
    override suspend fun collect(collector: FlowCollector<PagingData<RecurringAvailabilityChange>>) {
        // Each collect call builds a fresh wrapper around the caller's collector.
        upstream.collect(
            RecurringAvailabilityChangesCollector(collector, model, organizationID)
        )
    }
}
