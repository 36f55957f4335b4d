/*
 * Wraps a paging collector so each RecurringAvailabilityChange passing downstream is also recorded
 * in the view model's changesRecurring list for one organization, and that list is emptied
 * whenever a new PagingData arrives.
 */
package com.obrato.app.ui.availability

import androidx.paging.PagingData
import androidx.paging.map
import com.obrato.app.services.RecurringAvailabilityChange
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.FlowCollector

internal class RecurringAvailabilityChangesCollector(
    private val upstreamCollector: FlowCollector<PagingData<RecurringAvailabilityChange>>,
    private val model: AvailabilityViewModel,
    private val organizationID: Int
) : FlowCollector<PagingData<RecurringAvailabilityChange>> {
    override suspend fun emit(value: PagingData<RecurringAvailabilityChange>) {
        if (model.changesRecurring[organizationID] == null) {
            // CopyOnWriteArrayList lets items be appended while the list is being iterated,
            // without ConcurrentModificationException.
            model.changesRecurring[organizationID] = CopyOnWriteArrayList()
        }
        // Each new paging generation rebuilds the cached list of changes for this organization
        model.changesRecurring[organizationID]?.clear()
        upstreamCollector.emit(
            value.map<RecurringAvailabilityChange, RecurringAvailabilityChange> {
                // PagingData.map runs as pages load, so the list holds only items loaded so far.
                model.changesRecurring[organizationID]!!.add(it)
                it
            }
        )
    }
}
