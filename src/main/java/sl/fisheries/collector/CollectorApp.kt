package sl.fisheries.collector

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import sl.fisheries.collector.sync.SyncWorker

/**
 * The application: holds the one AppContainer, hands WorkManager a worker factory that builds
 * SyncWorker from it, and schedules the background sync.
 */
class CollectorApp : Application(), Configuration.Provider {

    /** Built on first use, so settings written before the app's first screen (the API base) apply. */
    val container: AppContainer by lazy { AppContainer(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(
                object : WorkerFactory() {
                    override fun createWorker(
                        appContext: Context,
                        workerClassName: String,
                        workerParameters: WorkerParameters,
                    ): ListenableWorker? =
                        if (workerClassName == SyncWorker::class.java.name) {
                            SyncWorker(appContext, workerParameters, container.tripRepository)
                        } else {
                            null
                        }
                },
            )
            .build()

    override fun onCreate() {
        super.onCreate()
        SyncWorker.schedulePeriodic(this)
    }
}
