/*
 * A closed set of five outcome cases, so a when over SyncOutcome must handle each one to be
 * exhaustive.
 */
package sl.fisheries.collector.data.repository

sealed interface SyncOutcome {
    /**
     * failed defaults to 0, so callers can give only created and duplicate counts.
     */
    data class Success(
        val created: Int,
        val duplicate: Int,
        val failed: Int = 0,
    ) : SyncOutcome

    data class Retry(val reason: String) : SyncOutcome

    data class AuthRequired(val reason: String) : SyncOutcome

    data class ServerError(
        val code: Int,
        val reason: String,
    ) : SyncOutcome

    data class PermanentFailure(val reason: String) : SyncOutcome
}
