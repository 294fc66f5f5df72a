package sl.fisheries.collector.ui.record

import java.time.LocalDate
import java.util.UUID

/**
 * Form state for the record wizard. Numeric inputs are kept as raw strings
 * while editing so half-typed values ("2.") aren't mangled by premature
 * parsing.
 */
data class RecordFormState(
    /** Client-side id for this record, generated once per form. */
    val clientRecordId: String = UUID.randomUUID().toString(),

    // Trip
    val step: Int = 1,
    val enumeratorName: String? = null,
    val enumeratorPhone: String? = null,
    val collectionId: String? = null,
    val tripDate: LocalDate = LocalDate.now(),
    val startTime: String = "",
    val endTime: String = "",
    val regionId: Long? = null,
    val regionName: String = "",
    val districtId: Long? = null,
    val districtName: String = "",
    /** Free text landing site name. */
    val landingSiteName: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyMeters: Double? = null,
    val gpsRecordedAt: Long? = null,
    val gpsMessage: String? = null,

    // Vessel
    val vesselType: String = "",
    val vesselTypeOther: String = "",
    /** Make / brand of the vessel or engine. Optional free text. */
    val vesselBrand: String = "",
    /** Vessel registration number; empty string = unknown. */
    val vesselRegistration: String = "",
    /** Captain / skipper name, when known. Optional. */
    val captainName: String = "",
    /** Propulsion type code; empty string = unknown. */
    val propulsionType: String = "",
    /** Hull material code; empty string = unknown. */
    val hullMaterial: String = "",
    /** Vessel length in metres as user-typed; empty string = unknown. */
    val vesselLengthMeters: String = "",
    /** Number of fishers on the vessel as user-typed; empty string = unknown. */
    val numberOfFishers: String = "",

    // Effort & duration
    /** Decimal hours as user-typed; empty string = unknown. */
    val durationHours: String = "",

    // Catch (multiple lines)
    val lines: List<CatchLine> = emptyList(),
    val catchDraftClientItemId: String = UUID.randomUUID().toString(),
    val catchDraftOriginalLine: CatchLine? = null,
    val catchDraftSpeciesId: Long? = null,
    val catchDraftSpeciesName: String = "",
    val catchDraftLocalName: String? = null,
    val catchDraftScientificName: String? = null,
    val catchDraftWeightKg: String = "",
    val catchDraftFishCount: String = "",
    val catchDraftAvgLengthCm: String = "",
    val catchDraftPricePerKg: String = "",
    val catchDraftPhotoLocalPath: String? = null,

    // Gear
    val primaryGearId: Long? = null,
    val primaryGearName: String = "",
    val secondaryGearId: Long? = null,
    val secondaryGearName: String = "",
    val remarks: String = "",

    // Meta
    val errors: Map<String, String> = emptyMap(),
    val saving: Boolean = false,
    /** Last submit was saved for offline sync (not yet on the server). */
    val savedOffline: Boolean = false,
    val submitted: Boolean = false,
    /** True when the wizard edits an already-submitted collection. */
    val editing: Boolean = false,
    val reviewerNote: String? = null,
    val loading: Boolean = false,
) {
    // Recomputed from the catch lines on each read, so it never drifts from the list. It is 0.0
    // when there are no lines.
    val totalWeightKg: Double get() = lines.sumOf { it.weightKg }
    // Sums each line's value and gives 0.0 when there are no lines.
    val totalValueUsd: Double get() = lines.sumOf { it.value }
    // Needs both coordinates. Accuracy and fix time are not checked here.
    val gpsCaptured: Boolean get() = latitude != null && longitude != null

    // Parsed on every read rather than stored, so the raw text stays as typed. Surrounding spaces
    // are ignored, and empty or unparseable text gives null. catchPerHour builds on this value and
    // also treats zero or negative hours as unknown. For example, " 2.5 " parses to 2.5, and with
    // 10 kg of catch that gives 4.0 kg per hour.
    val durationHoursValue: Double?
        get() = durationHours.trim().toDoubleOrNull()

    /** kg / hour. Null when duration is unknown or not positive. */
    val catchPerHour: Double?
        get() = durationHoursValue?.takeIf { it > 0 }?.let { totalWeightKg / it }
}
