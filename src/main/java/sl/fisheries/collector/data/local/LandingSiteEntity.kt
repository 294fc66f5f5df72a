package sl.fisheries.collector.data.local

/**
 * Coordinates may be null but have no default, so every caller must pass them.
 */
data class LandingSiteEntity(
    val id: Long,
    val name: String,
    val code: String,
    val region: String? = null,
    val district: String? = null,
    val latitude: Double?,
    val longitude: Double?
)
