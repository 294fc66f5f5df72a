package sl.fisheries.collector.ui.record

/** Name and phone of the enumerator recording the trip. */
data class EnumeratorIdentity(
    val name: String?,
    val phone: String?,
)
