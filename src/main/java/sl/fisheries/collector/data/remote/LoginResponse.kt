/*
 * Login reply pairing the issued token with the signed-in user.
 */
package sl.fisheries.collector.data.remote

data class LoginResponse(val token: String, val user: UserDto)
