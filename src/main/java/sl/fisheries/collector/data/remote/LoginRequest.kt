/*
 * JSON login body; deviceName is serialized as device_name.
 */
package sl.fisheries.collector.data.remote

import com.squareup.moshi.Json

data class LoginRequest(val email: String, val password: String, @Json(name = "device_name") val deviceName: String)
