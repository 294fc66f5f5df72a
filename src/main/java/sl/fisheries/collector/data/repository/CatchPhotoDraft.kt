/*
 * Pairs a catch item's client id with a photo's client id and local file path.
 */
package sl.fisheries.collector.data.repository

data class CatchPhotoDraft(
    val catchItemClientId: String,
    val clientPhotoId: String,
    val localPath: String,
)
