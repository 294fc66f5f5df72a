package sl.fisheries.collector.data.local

import java.util.UUID

/**
 * A photo attached to a trip. May be trip-wide (catchItemClientId = null) or linked
 * to a specific catch item.
 */
data class TripPhotoEntity(
    val id: Long = 0,
    val clientPhotoId: String = UUID.randomUUID().toString(),
    val tripClientRecordId: String,
    val catchItemClientId: String? = null,
    val localPath: String,
    val kind: String = "catch",
    val bytes: Long = 0,
    val uploaded: Boolean = false,
    val serverId: Long? = null,
    // Per-photo upload retry tracking: attempt count, the most recent failure message,
    // and whether the photo has been permanently rejected.
    val uploadAttempts: Int = 0,
    val lastUploadError: String? = null,
    val permanentlyRejected: Boolean = false,
)
