/*
 * Runs a seven-step form for recording a fishing trip and its catch, holding every value in one
 * RecordFormState that each method replaces through copy inside `_state.update`. `load` fills the
 * form from a stored trip, its catch items and their photos, and also marks the session as
 * editing. Catch lines are built in a separate draft: `addLineFromDraft` validates the draft and
 * appends it, while `beginEditingLine` and `cancelCatchDraft` move a line into and out of the
 * draft. `next` and `back` walk the steps, checking only the current step. `save` checks steps 1
 * to 6, then writes TripEntity, CatchItemEntity and CatchPhotoDraft values through the repository.
 */
package sl.fisheries.collector.ui.record

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import sl.fisheries.collector.data.local.CatchItemEntity
import sl.fisheries.collector.data.local.TripEntity
import sl.fisheries.collector.data.repository.CatchPhotoDraft
import sl.fisheries.collector.data.repository.TripRepository
import sl.fisheries.collector.location.GpsCapture
import sl.fisheries.collector.location.GpsResult

/**
 * `gpsRequired` turns the step 2 coordinate check on or off. `enumerator`, when given, seeds the
 * recorder's name and phone into the first state.
 */
class RecordTripViewModel(
    private val repository: TripRepository,
    private val gps: GpsCapture,
    private val gpsRequired: Boolean = true,
    enumerator: EnumeratorIdentity? = null,
) : ViewModel() {

    /**
     * Only the enumerator fields are set here; every other field starts from RecordFormState's own
     * defaults.
     */
    private val _state = MutableStateFlow(
        RecordFormState(
            enumeratorName = enumerator?.name,
            enumeratorPhone = enumerator?.phone,
        ),
    )
    val state: StateFlow<RecordFormState> = _state.asStateFlow()

    /** Loads a saved trip into the form for editing. Does nothing once editing has started. */
    fun load(clientRecordId: String) {
        // `editing` is set before the coroutine starts, so a second call made while the first is
        // still loading returns here at once.
        if (_state.value.editing) return
        _state.update { it.copy(editing = true, loading = true) }
        viewModelScope.launch {
            // When no trip matches, only `loading` is cleared; `editing` stays true and the other
            // fields keep their current values.
            val twc = repository.findTrip(clientRecordId) ?: run {
                _state.update { it.copy(loading = false) }
                return@launch
            }
            val trip = twc.trip

            val primaryGearName = repository.gearName(trip.primaryGearId)
            val secondaryGearName = repository.gearName(trip.secondaryGearId)
            // A stored date that is not ISO `yyyy-MM-dd` falls back to today instead of failing
            // the load.
            val tripDate = runCatching { LocalDate.parse(trip.tripDate) }.getOrDefault(LocalDate.now())
            val catchLines = twc.catchItems.map { item ->
                val photo = item.clientItemId?.let { id -> twc.photos.firstOrNull { it.catchItemClientId == id } }
                CatchLine(
                    clientItemId = item.clientItemId ?: UUID.randomUUID().toString(),
                    speciesId = item.speciesId,
                    speciesName = item.speciesName,
                    speciesLocalName = item.speciesLocalName,
                    speciesScientificName = item.speciesScientificName,
                    weightKg = item.weightKg,
                    fishCount = item.fishCount,
                    avgLengthCm = item.avgLengthCm,
                    pricePerKg = item.pricePerKg,
                    photoLocalPath = photo?.localPath,
                    photoClientId = photo?.clientPhotoId,
                )
            }
            // A stored fisher count of 0 or less becomes an empty field rather than "0". Numbers
            // become text because the form edits strings.
            _state.update {
                it.copy(
                    clientRecordId = trip.clientRecordId,
                    tripDate = tripDate,
                    startTime = trip.startTime.orEmpty(),
                    endTime = trip.endTime.orEmpty(),
                    collectionId = trip.collectionId,
                    regionId = trip.regionId,
                    districtId = trip.districtId,
                    landingSiteName = trip.landingSiteNameTyped.orEmpty(),
                    latitude = trip.gpsLatitude,
                    longitude = trip.gpsLongitude,
                    accuracyMeters = trip.gpsAccuracyMeters,
                    gpsRecordedAt = trip.gpsRecordedAt,
                    vesselType = trip.vesselType.orEmpty(),
                    vesselTypeOther = trip.vesselTypeOther.orEmpty(),
                    vesselBrand = trip.vesselBrand.orEmpty(),
                    vesselRegistration = trip.vesselRegistration.orEmpty(),
                    captainName = trip.captainName.orEmpty(),
                    propulsionType = trip.propulsionType.orEmpty(),
                    hullMaterial = trip.hullMaterial.orEmpty(),
                    vesselLengthMeters = trip.vesselLengthMeters?.toString().orEmpty(),
                    numberOfFishers = trip.numberOfFishers.takeIf { it > 0 }?.toString().orEmpty(),
                    durationHours = trip.durationHours?.toString().orEmpty(),
                    primaryGearId = trip.primaryGearId,
                    primaryGearName = primaryGearName,
                    secondaryGearId = trip.secondaryGearId,
                    secondaryGearName = secondaryGearName,
                    remarks = trip.remarks.orEmpty(),
                    lines = catchLines,
                    reviewerNote = trip.rejectionReason,
                    loading = false,
                )
            }
        }
    }

    /**
     * Any edit made through this function empties the whole error map, so every message disappears
     * until the next validation.
     */
    fun update(transform: RecordFormState.() -> RecordFormState) =
        _state.update { it.transform().copy(errors = emptyMap()) }

    /** Stamps who is recording. */
    fun applyEnumerator(identity: EnumeratorIdentity) =
        _state.update { it.copy(enumeratorName = identity.name, enumeratorPhone = identity.phone) }

    /**
     * A null argument keeps the name already in the state, so a lookup that has not resolved yet
     * cannot erase a shown name.
     */
    fun fillDisplayNames(region: String?, district: String?) =
        _state.update { it.copy(regionName = region ?: it.regionName, districtName = district ?: it.districtName) }

    fun updateCatchDraftSpecies(id: Long, name: String, localName: String?, scientificName: String?) =
        _state.update {
            it.copy(
                catchDraftSpeciesId = id,
                catchDraftSpeciesName = name,
                catchDraftLocalName = localName,
                catchDraftScientificName = scientificName,
            )
        }

    /**
     * Draft numbers are kept as raw text; they are parsed only when `addLineFromDraft` runs.
     */
    fun updateCatchDraftWeight(text: String) =
        _state.update { it.copy(catchDraftWeightKg = text) }

    fun updateCatchDraftFishCount(text: String) =
        _state.update { it.copy(catchDraftFishCount = text) }

    fun updateCatchDraftAvgLength(text: String) =
        _state.update { it.copy(catchDraftAvgLengthCm = text) }

    fun updateCatchDraftPrice(text: String) =
        _state.update { it.copy(catchDraftPricePerKg = text) }

    /** Attaches a photo to the catch being drafted and clears its draft error. */
    fun attachCatchDraftPhoto(localPath: String) =
        _state.update { it.copy(catchDraftPhotoLocalPath = localPath, errors = it.errors - "catchDraft") }

    /**
     * The draft error is left alone, and the missing photo is reported again the next time a line
     * is added.
     */
    fun removeCatchDraftPhoto() =
        _state.update { it.copy(catchDraftPhotoLocalPath = null) }

    /**
     * Validates the draft fields, turns them into a CatchLine, and resets the draft so the next
     * species can be entered.
     */
    fun addLineFromDraft() {
        val s = _state.value
        val speciesId = s.catchDraftSpeciesId
        // Text is trimmed and then parsed, so " 12.5 " gives 12.5, while "12,5" gives null and
        // triggers the quantity message.
        val weightKg = s.catchDraftWeightKg.trim().toDoubleOrNull()
        val pricePerKg = s.catchDraftPricePerKg.trim().toDoubleOrNull()
        val avgLengthText = s.catchDraftAvgLengthCm.trim()
        val avgLength = avgLengthText.toDoubleOrNull()

        // The checks run in order and the first failure wins. For example, weight "0" with no
        // photo reports only the quantity message.
        val error = when {
            speciesId == null -> "Choose a fish species."
            weightKg == null || weightKg <= 0 -> "Enter the quantity landed."
            pricePerKg == null || pricePerKg < 0 -> "Enter the unit price per kg."
            // Average length is optional: blank passes, but "0", "-3" or "abc" fail.
            avgLengthText.isNotBlank() && (avgLength == null || avgLength <= 0) ->
                "Enter an average length greater than zero, or leave it blank."
            s.catchDraftPhotoLocalPath == null -> "Please add a photo for this species before continuing."
            else -> null
        }

        // Only the "catchDraft" key is added; errors from other fields are kept.
        if (error != null) {
            _state.update { it.copy(errors = it.errors + ("catchDraft" to error)) }
            return
        }

        // When an existing line is re-added with the same photo path, it keeps its photo client
        // id. A new line, or a changed photo, gets a fresh UUID.
        val original = s.catchDraftOriginalLine
        val photoClientId = if (original != null && s.catchDraftPhotoLocalPath == original.photoLocalPath) {
            original.photoClientId
        } else {
            UUID.randomUUID().toString()
        }

        // The `!!` assertions hold because the `when` above returned on each null. Fish count is
        // not validated, so text that is not an integer is stored as null.
        val line = CatchLine(
            clientItemId = s.catchDraftClientItemId,
            speciesId = speciesId!!,
            speciesName = s.catchDraftSpeciesName,
            speciesLocalName = s.catchDraftLocalName,
            speciesScientificName = s.catchDraftScientificName,
            weightKg = weightKg!!,
            fishCount = s.catchDraftFishCount.trim().toIntOrNull(),
            avgLengthCm = avgLength,
            pricePerKg = pricePerKg!!,
            photoLocalPath = s.catchDraftPhotoLocalPath,
            photoClientId = photoClientId,
        )

        // The new line goes to the end of the list. "catch" is cleared too, because the list now
        // has at least one line.
        _state.update { state ->
            state.copy(
                lines = state.lines + line, // Appends to visible list
                catchDraftClientItemId = UUID.randomUUID().toString(), // Fresh id for next species
                catchDraftOriginalLine = null,
                catchDraftSpeciesId = null,
                catchDraftSpeciesName = "",
                catchDraftLocalName = null,
                catchDraftScientificName = null,
                catchDraftWeightKg = "",
                catchDraftFishCount = "",
                catchDraftAvgLengthCm = "",
                catchDraftPricePerKg = "",
                catchDraftPhotoLocalPath = null,
                errors = state.errors - "catchDraft" - "catch",
            )
        }
    }

    /**
     * Moves a line out of the list into the draft. The line is also kept as
     * `catchDraftOriginalLine`, so cancelling can restore it and an unchanged photo can keep its
     * id.
     */
    fun beginEditingLine(clientItemId: String) {
        // An id that matches no line leaves the state untouched.
        val line = _state.value.lines.firstOrNull { it.clientItemId == clientItemId } ?: return
        _state.update { state ->
            state.copy(
                lines = state.lines.filter { it.clientItemId != clientItemId },
                catchDraftClientItemId = line.clientItemId,
                catchDraftOriginalLine = line,
                catchDraftSpeciesId = line.speciesId,
                catchDraftSpeciesName = line.speciesName,
                catchDraftLocalName = line.speciesLocalName,
                catchDraftScientificName = line.speciesScientificName,
                catchDraftWeightKg = line.weightKg.toString(),
                catchDraftFishCount = line.fishCount?.toString().orEmpty(),
                catchDraftAvgLengthCm = line.avgLengthCm?.toString().orEmpty(),
                catchDraftPricePerKg = String.format(Locale.ROOT, "%.2f", line.pricePerKg),
                catchDraftPhotoLocalPath = line.photoLocalPath,
                errors = state.errors - "catchDraft",
            )
        }
    }

    /**
     * Discards the draft. A line that was being edited returns to the end of the list rather than
     * to its old position.
     */
    fun cancelCatchDraft() {
        _state.update { state ->
            val original = state.catchDraftOriginalLine
            state.copy(
                lines = if (original != null) state.lines + original else state.lines,
                catchDraftClientItemId = UUID.randomUUID().toString(),
                catchDraftOriginalLine = null,
                catchDraftSpeciesId = null,
                catchDraftSpeciesName = "",
                catchDraftLocalName = null,
                catchDraftScientificName = null,
                catchDraftWeightKg = "",
                catchDraftFishCount = "",
                catchDraftAvgLengthCm = "",
                catchDraftPricePerKg = "",
                catchDraftPhotoLocalPath = null,
                errors = state.errors - "catchDraft",
            )
        }
    }

    /**
     * Neither the draft nor the errors are changed. An id that matches no line leaves the list as
     * it is.
     */
    fun removeLine(clientItemId: String) = _state.update { state ->
        state.copy(lines = state.lines.filterNot { it.clientItemId == clientItemId })
    }

    /**
     * Each call launches its own capture. With overlapping calls, whichever result arrives last is
     * the one left in the state.
     */
    fun captureGps() {
        viewModelScope.launch {
            // A successful fix stores coordinates, accuracy and time, and clears any earlier
            // message. Each failure leaves the stored coordinates unchanged and sets only a
            // message.
            when (val result = gps.capture()) {
                is GpsResult.Captured -> _state.update {
                    it.copy(
                        latitude = result.fix.latitude,
                        longitude = result.fix.longitude,
                        accuracyMeters = result.fix.accuracyMeters,
                        gpsRecordedAt = result.fix.recordedAt,
                        gpsMessage = null,
                    )
                }
                GpsResult.PermissionMissing -> _state.update {
                    it.copy(gpsMessage = "Allow location access to record the landing site's coordinates.")
                }
                GpsResult.LocationDisabled -> _state.update {
                    it.copy(gpsMessage = "Turn on location on this phone, then try again.")
                }
                GpsResult.Unavailable -> _state.update {
                    it.copy(gpsMessage = "No satellite fix yet. Step into open sky and retry.")
                }
            }
        }
    }

    /** Which form step owns a validation error, so saving can return to it. */
    private fun firstStepWithError(errors: Map<String, String>): Int = when {
        // The lowest step with an error wins. For example, errors {"gear", "fishers"} give step 3,
        // and a map with no known key gives step 1.
        errors.keys.any { it in setOf("date", "times") } -> 1
        errors.keys.any { it in setOf("region", "district", "landingSite", "gps") } -> 2
        errors.keys.any { it in setOf(
            "vesselType", "vesselTypeOther", "vesselLength",
            "propulsionType", "captain", "fishers", "duration",
        ) } -> 3
        "catch" in errors -> 4
        "gear" in errors -> 5
        "remarks" in errors -> 6
        else -> 1
    }

    /**
     * A blank or unparseable time becomes null, which makes step 1 skip the start/end comparison.
     */
    private fun parsedTime(value: String?): java.time.LocalTime? =
        if (value.isNullOrBlank()) null else runCatching { java.time.LocalTime.parse(value) }.getOrNull()

    /**
     * Validates the current step and moves on to the next one when it passes.
     * Returns whether the step advanced.
     */
    fun next(): Boolean {
        val candidate = _state.value
        // Only the current step is checked. Step 7 has no branch in `validate`, so it always
        // passes.
        val errors = validate(candidate, candidate.step)
        if (errors.isNotEmpty()) {
            _state.update { it.copy(errors = errors) }
            return false
        }
        // The step stops at 7: step 6 goes to 7, and step 7 stays at 7.
        _state.update { it.copy(step = (it.step + 1).coerceAtMost(7)) }
        return true
    }

    /** Step backward through the split form. */
    fun back() = _state.update { it.copy(step = (it.step - 1).coerceAtLeast(1)) }

    /**
     * Returns messages keyed by field. A later check that uses the same key overwrites the earlier
     * message.
     */
    private fun validate(state: RecordFormState, step: Int): Map<String, String> {
        val errors = mutableMapOf<String, String>()

        // Only the fields of the given step are checked.
        when (step) {
            1 -> {
                // The date is compared with today's date on the device.
                if (state.tripDate.isAfter(LocalDate.now())) errors["date"] = "A collection cannot be dated in the future."
                val start = parsedTime(state.startTime)
                val end = parsedTime(state.endTime)
                // An end equal to the start passes. An overnight range such as 22:00 to 02:00
                // fails, because only the time of day is compared.
                if (start != null && end != null && end.isBefore(start)) errors["times"] = "Collection cannot end before it started."
            }
            2 -> {
                if (state.regionId == null) errors["region"] = "Choose the region."
                if (state.districtId == null) errors["district"] = "Choose the district."
                if (state.landingSiteName.isBlank()) errors["landingSite"] = "Enter the name of the landing site."
                // The check runs only when the constructor enabled `gpsRequired`; the captured
                // flag itself comes from the form state.
                if (gpsRequired && !state.gpsCaptured) errors["gps"] = "Capture the landing site's GPS coordinates before continuing."
            }
            3 -> {
                // A blank or non-numeric count is treated as 0 and fails, so at least one fisher
                // is required.
                if ((state.numberOfFishers.trim().toIntOrNull() ?: 0) < 1) errors["fishers"] = "Record at least one fisher."
                if (state.vesselLengthMeters.isNotBlank()) {
                    // A non-numeric length is treated as 0.0 and gets the same "greater than zero"
                    // message.
                    val length = state.vesselLengthMeters.trim().toDoubleOrNull() ?: 0.0
                    if (length <= 0) errors["vesselLength"] = "Enter a length greater than zero."
                }
                // Trip duration is optional; when given, it must be in range.
                if (state.durationHours.isNotBlank()) {
                    val hours = state.durationHoursValue
                    // `durationHoursValue` is null when the text does not parse, which also fails.
                    // For example, 0.25 fails and 0.5 passes.
                    if (hours == null || hours < 0.5 || hours > 2400.0) {
                        errors["duration"] = "Enter the trip duration in hours, between 0.5 and 2400."
                    }
                }
            }
            4 -> {
                // The three checks share the "catch" key, so the last one that fires wins. With an
                // empty list, the two later checks find nothing.
                if (state.lines.isEmpty()) errors["catch"] = "Add at least one species."
                if (state.lines.any { it.weightKg <= 0 }) errors["catch"] = "Every species needs a quantity."
                // Every species line needs a photo; point at the first line without one.
                state.lines.firstOrNull { it.photoLocalPath == null }?.let { line ->
                    errors["catch"] = "${line.speciesName} has no photo. Edit it and add one."
                }
            }
            5 -> {
                // The secondary gear, when chosen, must differ from the primary gear.
                if (state.secondaryGearId != null && state.secondaryGearId == state.primaryGearId) {
                    errors["gear"] = "The secondary gear must be different from the primary gear."
                }
            }
            6 -> {
                // The limit counts the string's UTF-16 characters, not the trimmed text that is
                // saved.
                if (state.remarks.length > 2000) errors["remarks"] = "Remarks are limited to 2000 characters."
            }
        }
        return errors
    }

    /**
     * A blank end time is filled with the current minute, e.g. 14:37:52 becomes "14:37". A loaded
     * or typed end time survives a save, and the step 1 check compares it with the start time.
     */
    fun save(submit: Boolean, online: Boolean) {
        // Stamps a blank end time with the current minute before validating.
        _state.update {
            // The stamped end time stays in the state even when validation below fails.
            it.copy(
                endTime = it.endTime.ifBlank {
                    java.time.LocalTime
                        .now()
                        .truncatedTo(java.time.temporal.ChronoUnit.MINUTES)
                        .toString()
                },
            )
        }

        val snapshot = _state.value
        // Every step 1 to 6 is checked. The key sets of the steps do not overlap, so merging the
        // maps loses no message.
        val errors = (1..6).fold(emptyMap<String, String>()) { found, step -> found + validate(snapshot, step) }
        if (errors.isNotEmpty()) {
            // The form jumps to the first step that has an error and shows all of the collected
            // messages.
            _state.update { it.copy(step = firstStepWithError(errors), errors = errors) }
            return
        }

        // `saving` is set synchronously before the coroutine starts, and it is cleared only after
        // the repository call returns.
        _state.update { it.copy(saving = true) }

        viewModelScope.launch {
            // When editing, the stored row is the base, so any column the copy below does not set
            // keeps its stored value. A new trip starts from a fresh entity.
            val existing = if (snapshot.editing) repository.findTrip(snapshot.clientRecordId)?.trip else null

            // Form-owned columns are overwritten: blank text is stored as null, and `updatedAt`
            // takes the current epoch milliseconds.
            val trip = (existing ?: TripEntity(
                clientRecordId = snapshot.clientRecordId,
                tripDate = snapshot.tripDate.toString(),
                numberOfFishers = snapshot.numberOfFishers.trim().toIntOrNull() ?: 0,
            )).copy(
                tripDate = snapshot.tripDate.toString(),
                startTime = snapshot.startTime.ifBlank { null },
                endTime = snapshot.endTime.ifBlank { null },
                regionId = snapshot.regionId,
                districtId = snapshot.districtId,
                landingSiteNameTyped = snapshot.landingSiteName.trim().ifBlank { null },
                gpsLatitude = snapshot.latitude,
                gpsLongitude = snapshot.longitude,
                gpsAccuracyMeters = snapshot.accuracyMeters,
                gpsRecordedAt = snapshot.gpsRecordedAt,
                vesselType = snapshot.vesselType.ifBlank { null },
                vesselTypeOther = snapshot.vesselTypeOther.ifBlank { null },
                vesselBrand = snapshot.vesselBrand.ifBlank { null },
                vesselRegistration = snapshot.vesselRegistration.trim().ifBlank { null },
                captainName = snapshot.captainName.trim().ifBlank { null },
                propulsionType = snapshot.propulsionType.ifBlank { null },
                hullMaterial = snapshot.hullMaterial.ifBlank { null },
                vesselLengthMeters = snapshot.vesselLengthMeters.trim().toDoubleOrNull(),
                numberOfFishers = snapshot.numberOfFishers.trim().toIntOrNull() ?: 0,
                durationHours = snapshot.durationHoursValue,
                primaryGearId = snapshot.primaryGearId,
                secondaryGearId = snapshot.secondaryGearId,
                remarks = snapshot.remarks.trim().ifBlank { null },
                updatedAt = System.currentTimeMillis(),
            )

            // Each line becomes an item tied to the trip by `clientRecordId`. Photos travel
            // separately below.
            val catchItems = snapshot.lines.map { line ->
                CatchItemEntity(
                    clientItemId = line.clientItemId,
                    tripClientRecordId = snapshot.clientRecordId,
                    speciesId = line.speciesId,
                    speciesName = line.speciesName,
                    speciesLocalName = line.speciesLocalName,
                    speciesScientificName = line.speciesScientificName,
                    weightKg = line.weightKg,
                    fishCount = line.fishCount,
                    avgLengthCm = line.avgLengthCm,
                    pricePerKg = line.pricePerKg,
                )
            }

            // A photo draft is made only for a line that has both a local path and a photo client
            // id; other lines are skipped.
            val photos = snapshot.lines.mapNotNull { line ->
                val path = line.photoLocalPath ?: return@mapNotNull null
                val photoClientId = line.photoClientId ?: return@mapNotNull null
                CatchPhotoDraft(
                    catchItemClientId = line.clientItemId,
                    clientPhotoId = photoClientId,
                    localPath = path,
                )
            }

            // New trips go through `saveTrip` with the caller's submit flag. Edits go through
            // `saveCorrection`, which takes no submit flag.
            if (!snapshot.editing) {
                repository.saveTrip(trip, catchItems, submit = submit, catchPhotos = photos)
            } else { // Corrections are submitted immediately
                repository.saveCorrection(trip, catchItems, photos)
            }
            // Any edit counts as submitted. Then `online` chooses the outcome: submit=true with
            // online=false sets `savedOffline`, while submit=false on a new trip sets neither
            // flag.
            val submitted = submit || snapshot.editing
            _state.update { it.copy(saving = false, savedOffline = submitted && !online, submitted = submitted && online) }
        }
    }
}
