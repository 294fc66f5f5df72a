/*
 * Holds a version-check reply parsed by Moshi, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

/**
 * Every property defaults to null, so omitted keys leave it null instead of failing the parse.
 */
data class AppVersionResponse(
    @param:Json(name = "latest_version") val latestVersion: String? = null,
    @param:Json(name = "latest_version_code") val latestVersionCode: Int? = null,
    @param:Json(name = "minimum_supported_version") val minimumSupportedVersion: String? = null,
    @param:Json(name = "minimum_supported_version_code") val minimumSupportedVersionCode: Int? = null,
    @param:Json(name = "download_url") val downloadUrl: String? = null,
    @param:Json(name = "release_notes") val releaseNotes: String? = null
)
