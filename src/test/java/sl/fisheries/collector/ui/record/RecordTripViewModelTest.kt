/*
 * Tests the trip form's view model against its validation rules. It starts from a form that is
 * valid on every step, breaks one field per case, and reads the error keys and messages that
 * next() and save() report. It also walks a catch-line draft from empty to accepted, then through
 * editing, cancelling and a decimal-comma locale. All cases in a test share one view model, so
 * each update replaces the form the previous case left.
 */
package sl.fisheries.collector.ui.record

import java.time.LocalDate
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import sl.fisheries.collector.AppHost
import sl.fisheries.collector.ui.CollectorViewModelFactory

/** The form's step checks, through the view model the app's factory builds. */
class RecordTripViewModelTest : AppHost() {
    /**
     * JUnit builds a new test object for each test, so every test gets its own view model. The
     * lazy delegate delays creating it until its first use inside the test body.
     */
    private val vm by lazy { CollectorViewModelFactory(container, app).create(RecordTripViewModel::class.java) }

    private val line = CatchLine(speciesId = 1, speciesName = "Bonga", weightKg = 2.0, fishCount = 4, pricePerKg = 18.0, photoLocalPath = "/p.jpg", photoClientId = "p")

    /**
     * Blank start and end times count as valid: the future-date case below reports only the "date"
     * key.
     */
    private fun valid(form: RecordFormState) = form.copy(
        tripDate = LocalDate.now(), startTime = "", endTime = "",
        regionId = 1, districtId = 1, landingSiteName = "Tombo", latitude = 8.4, longitude = -13.2,
        numberOfFishers = "3", lines = listOf(line),
    )

    /** The errors Next reports on [step] for the form that [edit] makes of a valid one. */
    private fun errorsOn(step: Int, edit: RecordFormState.() -> RecordFormState): Map<String, String> {
        // The step is applied after the edit, so next() checks exactly that step.
        vm.update { valid(this).edit().copy(step = step) }
        val advanced = vm.next()
        // next() returns whether it moved on. Tying that to an empty error map means each failing
        // case also proves the step did not advance.
        assertEquals(advanced, vm.state.value.errors.isEmpty())
        return vm.state.value.errors
    }

    @Test
    fun eachStepsChecksStopNext() {
        assertEquals(setOf("date"), errorsOn(1) { copy(tripDate = LocalDate.now().plusDays(1)) }.keys)
        assertEquals("Collection cannot end before it started.", errorsOn(1) { copy(startTime = "10:00", endTime = "09:30") }["times"])
        assertEquals(emptyMap<String, String>(), errorsOn(1) { copy(startTime = "06:00", endTime = "09:30") })
        assertEquals(setOf("region", "district", "landingSite", "gps"), errorsOn(2) { copy(regionId = null, districtId = null, landingSiteName = " ", latitude = null) }.keys)
        // Fishers "0", a non-numeric length and 0.25 hours all fail. The next case shows that 7.5
        // m and 2400 hours pass.
        assertEquals(setOf("fishers", "vesselLength", "duration"), errorsOn(3) { copy(numberOfFishers = "0", vesselLengthMeters = "abc", durationHours = "0.25") }.keys)
        assertEquals(emptyMap<String, String>(), errorsOn(3) { copy(vesselLengthMeters = "7.5", durationHours = "2400") })
        assertEquals("Add at least one species.", errorsOn(4) { copy(lines = emptyList()) }["catch"])
        assertEquals("Bonga has no photo. Edit it and add one.", errorsOn(4) { copy(lines = listOf(line.copy(photoLocalPath = null))) }["catch"])
        assertEquals(setOf("gear"), errorsOn(5) { copy(primaryGearId = 2, secondaryGearId = 2) }.keys)
        assertEquals(emptyMap<String, String>(), errorsOn(5) { copy(primaryGearId = 2, secondaryGearId = null) })
        assertEquals(setOf("remarks"), errorsOn(6) { copy(remarks = "x".repeat(2001)) }.keys)
        assertEquals(emptyMap<String, String>(), errorsOn(6) { copy(remarks = "x".repeat(2000)) })
    }

    @Test
    fun aCatchLineNeedsSpeciesQuantityPriceAndPhoto() {
        // Each call below fixes one problem, so the next message in order appears: species,
        // quantity, average length, then photo. A weight of "0" counts as no quantity, and a
        // length of -1 is refused while a blank one is accepted.
        vm.addLineFromDraft()
        assertEquals("Choose a fish species.", vm.state.value.errors["catchDraft"])
        vm.updateCatchDraftSpecies(1, "Bonga", "Herring", "Ethmalosa fimbriata")
        vm.updateCatchDraftWeight("0")
        vm.addLineFromDraft()
        assertEquals("Enter the quantity landed.", vm.state.value.errors["catchDraft"])
        vm.updateCatchDraftWeight("2.5")
        vm.updateCatchDraftPrice("18")
        vm.updateCatchDraftAvgLength("-1")
        vm.addLineFromDraft()
        assertEquals("Enter an average length greater than zero, or leave it blank.", vm.state.value.errors["catchDraft"])
        vm.updateCatchDraftAvgLength("")
        vm.addLineFromDraft()
        assertEquals("Please add a photo for this species before continuing.", vm.state.value.errors["catchDraft"])
        vm.attachCatchDraftPhoto("/photo.jpg")
        vm.addLineFromDraft()
        // 2.5 kg at 18 per kg gives a line value of 45.0.
        assertEquals(listOf(45.0), vm.state.value.lines.map { it.value })

        // Editing a line and cancelling puts it back unchanged.
        val id = vm.state.value.lines.single().clientItemId
        // Editing moves the line out of the list into the draft. Cancelling restores it with the
        // same clientItemId.
        vm.beginEditingLine(id)
        assertEquals(emptyList<CatchLine>(), vm.state.value.lines)
        vm.cancelCatchDraft()
        assertEquals(listOf(id), vm.state.value.lines.map { it.clientItemId })

        // Editing a line again in a locale with a decimal comma keeps its price readable.
        val locale = Locale.getDefault()
        // Under Locale.GERMANY, re-adding the edited line must still give 45.0, so the draft text
        // must parse back to 2.5 and 18. The finally block restores the previous default so other
        // tests are unaffected.
        Locale.setDefault(Locale.GERMANY)
        try {
            vm.beginEditingLine(id)
            vm.addLineFromDraft()
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(listOf(45.0), vm.state.value.lines.map { it.value })
    }

    @Test
    fun savingChecksEveryStepAndReturnsToTheFirstFailingOne() {
        // Fishers fails on step 3 and remarks on step 6. save() jumps back to step 3, the first
        // failing step, reports both keys, and does not start saving.
        vm.update { valid(this).copy(step = 7, numberOfFishers = "", remarks = "x".repeat(2001)) }
        vm.save(submit = false, online = true)
        assertEquals(3, vm.state.value.step)
        assertEquals(setOf("fishers", "remarks"), vm.state.value.errors.keys)
        assertFalse(vm.state.value.saving)

        // A typed end time is kept, so a trip that started late in the evening saves at any hour.
        vm.update { valid(this).copy(step = 7, startTime = "23:59", endTime = "23:59", remarks = "") }
        vm.save(submit = false, online = true)
        // Equal start and end times of 23:59 pass. The form stays on step 7 with saving set to
        // true.
        assertEquals(7 to true, vm.state.value.let { it.step to it.saving })
    }
}
