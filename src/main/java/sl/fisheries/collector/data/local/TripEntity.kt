/*
 * Holds one trip record as an immutable data class, with trip, landing-site, GPS, vessel, gear,
 * totals and sync-status fields, most of them nullable and defaulting to null.
 */
package sl.fisheries.collector.data.local

import java.util.UUID

/**
 * Only tripDate and numberOfFishers must be supplied. Each constructor call that omits them draws
 * a new random UUID for clientRecordId and reads the clock separately for deviceCreatedAt and
 * updatedAt, so those two times can differ by a millisecond. copy() reuses the current values,
 * keeping the same clientRecordId unless one is passed. localState starts at LOCAL_DRAFT, and the
 * totals and syncAttempts start at zero.
 */
data class TripEntity(
    val clientRecordId: String = UUID.randomUUID().toString(),
    val serverId: Long? = null,
    val tripDate: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val gpsDeviceUsed: Boolean? = null,
    val collectionId: String? = null,
    val regionId: Long? = null,
    val districtId: Long? = null,
    val landingSiteId: Long? = null,
    val landingSiteNameTyped: String? = null,
    val landingDate: String? = null,
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val gpsAccuracyMeters: Double? = null,
    val gpsRecordedAt: Long? = null,
    val vesselType: String? = null,
    val vesselTypeOther: String? = null,
    val vesselBrand: String? = null,
    val vesselRegistration: String? = null,
    val captainName: String? = null,
    val propulsionType: String? = null,
    val hullMaterial: String? = null,
    val vesselLengthMeters: Double? = null,
    val numberOfFishers: Int,
    val durationHours: Double? = null,
    val primaryGearId: Long? = null,
    val secondaryGearId: Long? = null,
    val remarks: String? = null,
    val localState: LocalState = LocalState.LOCAL_DRAFT,
    val submitRequested: Boolean = false,
    val totalWeightKg: Double = 0.0,
    val totalValueUsd: Double = 0.0,
    val rejectionReason: String? = null,
    val lastSyncError: String? = null,
    val syncAttempts: Int = 0,
    val deviceCreatedAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
