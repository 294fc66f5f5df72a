package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

// ── Sync payload ──────────────────────────────────────────────────────────
data class TripPayload(
    @Json(name = "client_record_id")    val clientRecordId:  String,
    @Json(name = "trip_date")           val tripDate:        String,
    @Json(name = "start_time")          val startTime:       String?  = null,
    @Json(name = "end_time")            val endTime:         String?  = null,
    @Json(name = "landing_site_id")     val landingSiteId:   Long?    = null,
    @Json(name = "region_id")           val regionId:        Long?    = null,
    @Json(name = "district_id")         val districtId:      Long?    = null,
    @Json(name = "landing_site_name")   val landingSiteName: String?  = null,
    @Json(name = "gps_latitude")        val gpsLatitude:     Double?  = null,
    @Json(name = "gps_longitude")       val gpsLongitude:    Double?  = null,
    @Json(name = "gps_accuracy_meters") val gpsAccuracyMeters: Double? = null,
    @Json(name = "gps_recorded_at")     val gpsRecordedAt:   String? = null,
    @Json(name = "gps_fixed_at")        val gpsFixedAt:      String? = null,
    @Json(name = "vessel_type")         val vesselType:      String?  = null,
    @Json(name = "vessel_type_other")   val vesselTypeOther: String?  = null,
    @Json(name = "vessel_brand")        val vesselBrand:     String?  = null,
    @Json(name = "vessel_registration") val vesselRegistration: String? = null,
    @Json(name = "captain_name")        val captainName:     String?  = null,
    @Json(name = "propulsion_type")     val propulsionType:  String?  = null,
    @Json(name = "hull_material")       val hullMaterial:    String?  = null,
    @Json(name = "vessel_length_meters") val vesselLengthMeters: Double? = null,
    @Json(name = "number_of_fishers")   val numberOfFishers: Int,
    @Json(name = "duration_hours")      val durationHours:   Double? = null,
    @Json(name = "primary_gear_id")     val primaryGearId:   Long?   = null,
    @Json(name = "secondary_gear_id")   val secondaryGearId: Long?   = null,
    val remarks:                                              String? = null,
    @Json(name = "device_created_at")   val deviceCreatedAt: String,
    val status:                                               String,
    @Json(name = "catch_items")         val catchItems:      List<CatchItemPayload>
)
