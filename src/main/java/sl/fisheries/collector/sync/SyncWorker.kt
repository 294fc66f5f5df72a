package sl.fisheries.collector.sync

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import sl.fisheries.collector.data.repository.SyncOutcome
import sl.fisheries.collector.data.repository.TripRepository

/**
 * Background sync: refreshes reference data, uploads pending trips and then
 * pending photos, and maps the outcome to a WorkManager result.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
    private val repository: TripRepository,
) : CoroutineWorker(context, params) {

    /**
     * The steps run in order, and each waits for the one before it. An exception thrown by the
     * repository is not caught here.
     */
    override suspend fun doWork(): Result {
        // Reference data is refreshed first, before any uploads.
        repository.refreshReferenceData()
        val tripOutcome = repository.syncPending()
        Log.i(TAG, "trips: ${describe(tripOutcome)}")
        // A dead token fails every call, so photos are not attempted.
        if (tripOutcome is SyncOutcome.AuthRequired) {
            Log.w(TAG, "stopping: the token is dead — ${tripOutcome.reason}")
            return Result.failure(
                workDataOf(
                    KEY_ERROR to tripOutcome.reason,
                    KEY_AUTH_REQUIRED to true,
                ),
            )
        }
        // This is reached whenever trips did not need auth, so photos still upload after a trip
        // Retry or other failure.
        val photoOutcome = repository.uploadPendingPhotos()
        Log.i(TAG, "photos: ${describe(photoOutcome)}")
        // A failed photo upload overrides a successful trip sync; otherwise the
        // trip outcome decides the result.
        val outcome = if (tripOutcome is SyncOutcome.Success && photoOutcome !is SyncOutcome.Success) {
            photoOutcome
        } else {
            // If trips failed, their outcome wins even when photos succeeded, so the trip failure
            // sets the retry cap.
            tripOutcome
        }

        if (outcome !is SyncOutcome.Success) Log.w(TAG, "sync failed — ${describe(outcome)}")

        // Reaching Success means both trips and photos succeeded. This when has no else, so a new
        // SyncOutcome subtype must be handled here and in describe.
        return when (outcome) {
            is SyncOutcome.Success -> Result.success(
                workDataOf(
                    KEY_CREATED to outcome.created,
                    KEY_DUPLICATE to outcome.duplicate,
                    KEY_FAILED to outcome.failed,
                    KEY_PHOTOS_UPLOADED to (photoOutcome as? SyncOutcome.Success)?.created.orZero(),
                ),
            )
            is SyncOutcome.Retry -> if (runAttemptCount < MAX_ATTEMPTS) {
                // runAttemptCount is 0 on the first run: counts 0 to 5 retry and the run at count
                // 6 fails, seven runs in all.
                Result.retry()
            } else {
                Result.failure(workDataOf(KEY_ERROR to outcome.reason))
            }
            // Server-side failures get a lower retry cap than transient ones.
            is SyncOutcome.ServerError -> if (runAttemptCount < MAX_SERVER_ATTEMPTS) {
                // Counts 0 to 2 retry, and the run at count 3 fails.
                Result.retry()
            } else {
                Result.failure(
                    workDataOf(
                        KEY_ERROR to outcome.reason,
                        KEY_SERVER_ERROR to outcome.code,
                    ),
                )
            }
            // Retrying cannot help with a dead token.
            is SyncOutcome.AuthRequired -> Result.failure(
                workDataOf(
                    KEY_ERROR to outcome.reason,
                    KEY_AUTH_REQUIRED to true,
                ),
            )
            is SyncOutcome.PermanentFailure -> Result.failure(
                workDataOf(KEY_ERROR to outcome.reason),
            )
        }
    }

    private fun describe(outcome: SyncOutcome): String = when (outcome) {
        is SyncOutcome.Success ->
            "ok — created=${outcome.created} duplicate=${outcome.duplicate} failed=${outcome.failed}"
        is SyncOutcome.Retry -> "retry — ${outcome.reason}"
        is SyncOutcome.ServerError -> "server error ${outcome.code} — ${outcome.reason}"
        is SyncOutcome.AuthRequired -> "auth required — ${outcome.reason}"
        is SyncOutcome.PermanentFailure -> "permanent failure — ${outcome.reason}"
    }

    companion object {
        private const val TAG = "FisheriesSync"

        /**
         * The two unique names are separate, so a one-off and a periodic sync can be queued side
         * by side.
         */
        const val UNIQUE_PERIODIC = "fisheries-sync-periodic"
        const val UNIQUE_NOW = "fisheries-sync-now"

        /** Upper bound on run attempts for transient failures. */
        private const val MAX_ATTEMPTS = 6

        /** Upper bound on run attempts for server-side failures. */
        private const val MAX_SERVER_ATTEMPTS = 3

        /** Worker result-data keys. */
        const val KEY_CREATED = "created"
        const val KEY_DUPLICATE = "duplicate"
        const val KEY_FAILED = "failed"
        const val KEY_ERROR = "error"

        /**
         * Set on a failure result when the failure was an expired token
         * (see [SyncOutcome.AuthRequired]).
         */
        const val KEY_AUTH_REQUIRED = "auth_required"

        /**
         * Set on a failure result when the server kept answering with an
         * error; carries the status code.
         */
        const val KEY_SERVER_ERROR = "server_error"

        /**
         * Set only on success results, where it holds the photo outcome's created count.
         */
        const val KEY_PHOTOS_UPLOADED = "photos_uploaded"

        /**
         * Shared by both requests, so neither runs until a connected network is available.
         */
        private val networkRequired = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /** Enqueue a one-off sync that runs once a network is available. */
        fun enqueueNow(context: Context) {
            // Each retry waits twice as long as the last, starting at 30 seconds: 30, 60, 120 s.
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(networkRequired)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag(UNIQUE_NOW)
                .build()
            // KEEP, not REPLACE: a pending or running sync is left alone.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NOW,
                ExistingWorkPolicy.KEEP,
                request,
            )
        }

        /**
         * Schedule the background sync every 15 minutes, whenever a network
         * is available.
         */
        fun schedulePeriodic(context: Context) {
            // 15 minutes is the shortest period WorkManager allows.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(
                15, TimeUnit.MINUTES,
            )
                .setConstraints(networkRequired)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()
            // With KEEP, a changed interval, backoff or constraint does not reach an already
            // scheduled job.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC,
                // KEEP: an already scheduled periodic sync is not restarted.
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }
    }
}

/**
 * A null count becomes 0: null.orZero() is 0, and 4.orZero() is 4.
 */
internal fun Int?.orZero(): Int = this ?: 0
