package sl.fisheries.collector.data

/**
 * Fixed vocabulary offered as choices in the vessel forms.
 */
object FormVocabulary {

    /** Option meaning "not listed — the user will type it in". */
    const val VESSEL_TYPE_OTHER = "Other (specify)"

    /**
     * Holds VESSEL_TYPE_OTHER itself, so matching a choice against that constant detects free
     * text.
     */
    val VESSEL_TYPES = listOf(
        "Traditional Canoe (Huri)",
        "Plank Boat (Beden)",
        "Dhow",
        "Fiberglass Boat",
        "Motorized Fishing Boat",
        "Small Trawler",
        VESSEL_TYPE_OTHER,
    )

    /**
     * The "Others"/"Other" entries below are plain strings, unrelated to VESSEL_TYPE_OTHER.
     */
    val VESSEL_BRANDS = listOf("Volvo", "Afdheer 2000", "Leyla", "Houri", "Others")

    val PROPULSION_TYPES = listOf("Paddle / Oar", "Sail", "Outboard Engine", "Inboard Engine", "Sail & Engine (Hybrid)", "Other")

    val HULL_MATERIALS = listOf("Wood", "Fiberglass", "Steel / Metal", "Wood & Fiberglass Composite", "Plastic", "Other")
}
