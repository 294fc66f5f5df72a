package sl.fisheries.collector.data.remote

/** List envelope holding the items under "data". */
data class PagedResponse<T>(val data: List<T>)
