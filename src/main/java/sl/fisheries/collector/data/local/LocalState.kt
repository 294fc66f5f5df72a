/*
 * Enumerates the states that a locally stored record can hold.
 */
package sl.fisheries.collector.data.local

enum class LocalState {
    LOCAL_DRAFT,
    PENDING_SYNC,
    SYNCING,
    SYNCED,
    SYNC_FAILED,
    SUBMITTED,
    UNDER_REVIEW,
    VERIFIED,
    REJECTED,
    CHANGES_REQUESTED
}
