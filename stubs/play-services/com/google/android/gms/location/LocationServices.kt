/*
 * Stand-in for Google Play services' fused location provider (the on-phone program is missing in
 * Robolectric): only the members that GpsCapture calls, handing on to
 * android.location.LocationManager, whose position a run sets as the phone's GPS would. Not the
 * real library.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /**
     * The newest position the enabled providers hold (GPS first for high accuracy), or null when
     * none has a fix. A missing permission fails the task, as on a phone.
     */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location?> = Task.of {
        val manager = context.getSystemService(LocationManager::class.java)
        val providers = if (priority == Priority.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        }
        providers.filter(manager::isProviderEnabled)
            .mapNotNull(manager::getLastKnownLocation)
            .maxByOrNull { it.time }
    }
}
