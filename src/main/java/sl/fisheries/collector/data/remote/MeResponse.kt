/*
 * Reply of the me endpoint, wrapping the current user.
 */
package sl.fisheries.collector.data.remote

data class MeResponse(val user: UserDto)
