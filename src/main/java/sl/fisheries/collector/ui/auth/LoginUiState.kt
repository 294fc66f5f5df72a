package sl.fisheries.collector.ui.auth

import sl.fisheries.collector.data.remote.UserDto

/** What the sign-in screen shows: the typed fields, the busy flag, an error and the signed-in user. */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val user: UserDto? = null,
)
