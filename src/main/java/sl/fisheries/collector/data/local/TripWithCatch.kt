package sl.fisheries.collector.data.local

/** A trip together with its catch items and photos. */
data class TripWithCatch(
    val trip: TripEntity,
    val catchItems: List<CatchItemEntity>,
    val photos: List<TripPhotoEntity> = emptyList(),
)
