package sl.fisheries.collector.sync

/**
 * A null count becomes 0: null.orZero() is 0, and 4.orZero() is 4.
 */
internal fun Int?.orZero(): Int = this ?: 0
