/*
 * Wraps the server's list of trip photo metadata under a data key.
 */
package sl.fisheries.collector.data.remote

data class TripPhotoListResponse(val data: List<TripPhotoDto>)
