/*
 * Holds the navigation route strings, where templates with a {clientRecordId} argument have
 * helpers that fill it in.
 */
package sl.fisheries.collector.ui

object Routes {
    const val LOGIN = "login"
    const val PROFILE = "profile"
    const val HOME = "home"
    const val RECORDS = "records"
    const val SYNC = "sync"
    const val RECORD_TRIP = "record"
    const val TRIP_PHOTOS = "trip/{clientRecordId}/photos"
    const val CAMERA = "trip/{clientRecordId}/camera"
    const val CATCH_PHOTO_CAMERA = "record/catch-photo-camera"
    /**
     * Unlike the entries above it, this value has no path shape.
     */
    const val CATCH_PHOTO_RESULT = "catch_photo_path"
    const val EDIT_TRIP = "trip/{clientRecordId}/edit"

    /**
     * Each helper must produce the same shape as its template, for example editTrip("abc") gives
     * "trip/abc/edit" to match EDIT_TRIP.
     */
    fun editTrip(id: String) = "trip/$id/edit"

    fun tripPhotos(id: String) = "trip/$id/photos"

    fun camera(id: String) = "trip/$id/camera"
}
