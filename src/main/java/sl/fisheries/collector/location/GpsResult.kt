/*
 * The four results of GpsCapture.capture; only Captured carries a Fix.
 */
package sl.fisheries.collector.location

sealed interface GpsResult {
    data class Captured(val fix: Fix) : GpsResult
    data object PermissionMissing : GpsResult
    data object LocationDisabled : GpsResult
    data object Unavailable : GpsResult
}
