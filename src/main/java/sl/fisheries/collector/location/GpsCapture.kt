/*
 * Takes one current position from the fused location provider and reports it as a GpsResult.
 * capture checks the fine-location permission first, then whether the GPS or network provider is
 * enabled. Only when both checks pass does it ask for a single high-accuracy reading; each failed
 * check returns its own result without asking. The callback-based task is turned into a suspending
 * call.
 */
package sl.fisheries.collector.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class GpsCapture(
    private val context: Context,
) {
    suspend fun capture(): GpsResult {
        if (!hasPermission()) {
            return GpsResult.PermissionMissing
        }
        if (!locationEnabled()) {
            return GpsResult.LocationDisabled
        }

        val client = LocationServices.getFusedLocationProviderClient(context)
        // Both listeners resume with a value, so a null result or a failed task ends in the elvis
        // and returns Unavailable.
        val location = suspendCancellableCoroutine<Location?> { continuation ->
            val task = client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
            task.addOnSuccessListener { result ->
                continuation.resume(result)
            }.addOnFailureListener {
                // Any failure is reported as "no location".
                continuation.resume(null)
            }
        } ?: return GpsResult.Unavailable

        // A location time of zero or less falls back to the device's current time.
        return GpsResult.Captured(
            Fix(
                latitude = location.latitude,
                longitude = location.longitude,
                accuracyMeters = location.accuracy.toDouble(),
                recordedAt = location.time.takeIf { it > 0 }
                    ?: System.currentTimeMillis(),
            ),
        )
    }

    fun hasPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun locationEnabled(): Boolean {
        val manager = context.getSystemService(LocationManager::class.java)
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
