/*
 * One position reading; GpsCapture fills recordedAt in epoch milliseconds.
 */
package sl.fisheries.collector.location

data class Fix(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double,
    val recordedAt: Long,
)
