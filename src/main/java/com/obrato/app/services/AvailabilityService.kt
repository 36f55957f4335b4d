/*
 * Declares Retrofit endpoints for per-organization user availability, plus a helper that drops
 * recurring changes whose next date falls inside scheduled windows. The helper first reads the
 * scheduled list in its given order and builds time ranges from it. It then keeps each recurring
 * change whose next change date lies outside all of those ranges.
 */
package com.obrato.app.services

import java.time.Instant
import java.time.temporal.ChronoUnit
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface AvailabilityService {
    @GET("/api/v1/user/availability")
    suspend fun getUserAvailability(): Response<List<UserOrganizationAvailability>>

    @PUT("/api/v1/user/availability")
    suspend fun setUserAvailability(@Body availability: UserOrganizationAvailability)
            : Response<Void>

    /**
     * This is a non-suspending Call variant of the same PUT. It sends nothing until the caller
     * executes or enqueues the returned Call.
     */
    @PUT("/api/v1/user/availability")
    fun setUserAvailabilityUnsuspended(@Body availability: UserOrganizationAvailability)
            : Call<Void>

    @DELETE("/api/v1/user/availability")
    suspend fun removeUserOrganizationAvailability(
        @Query("organization_id") organizationID: Int): Response<Void>
}

private data class ScheduledChangeRange(
    val start: Instant,
    val end: Instant
)

// Return all recurring changes except those whose next change date lies within the range of a
// scheduled availability change.
fun filterRecurringChangesInsideScheduledJobs(
    recurringChanges: List<RecurringAvailabilityChange>,
    scheduledChanges: List<ScheduledAvailabilityChange>
): List<RecurringAvailabilityChange> {
    val scheduledRanges = mutableListOf<ScheduledChangeRange>()

    for ((i, change) in scheduledChanges.withIndex()) {
        // A leading AVAILABLE change gets a range from one day ago up to that change, so next
        // dates between now and it are filtered out.
        if (i == 0 && change.changeStatus == AvailabilityChangeStatus.AVAILABLE) {
            scheduledRanges.add(
                ScheduledChangeRange(Instant.now().minus(1, ChronoUnit.DAYS), change.changeTime)
            )
            continue
        }

        // This pairs an UNAVAILABLE change with an AVAILABLE one right after it. For example,
        // UNAVAILABLE at 09:00 followed by AVAILABLE at 17:00 gives a 09:00–17:00 range. A
        // trailing UNAVAILABLE, or any other pairing, adds no range.
        if (i + 1 < scheduledChanges.size) {
            if (change.changeStatus == AvailabilityChangeStatus.UNAVAILABLE
                && scheduledChanges[i + 1].changeStatus == AvailabilityChangeStatus.AVAILABLE) {
                scheduledRanges.add(
                    ScheduledChangeRange(change.changeTime, scheduledChanges[i+1].changeTime)
                )
            }
        }
    }

    val filterResults = mutableListOf<RecurringAvailabilityChange>()

    for (recurringChange in recurringChanges) {
        val time = recurringChange.nextChangeDate()
        var matches = false
        for (range in scheduledRanges) {
            // Both bounds are exclusive, so a next change date exactly at a range start or end is
            // kept.
            if (time.isAfter(range.start) && time.isBefore(range.end)) {
                matches = true
                break
            }
        }

        if (!matches) {
            filterResults.add(recurringChange)
        }
    }

    return filterResults
}
