/*
 * Holds the sign-in form state and runs the sign-in request. The screen pushes edits through
 * onEmail and onPassword and reads state. signIn checks the input, calls the API in viewModelScope
 * and, on success, stores the token and enumerator details in tokenStore before it refreshes
 * reference data and calls back.
 */
package sl.fisheries.collector.ui.auth

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import sl.fisheries.collector.data.remote.FisheriesApi
import sl.fisheries.collector.data.remote.LoginRequest
import sl.fisheries.collector.data.remote.TokenStore
import sl.fisheries.collector.data.repository.TripRepository

class AuthViewModel(
    private val api: FisheriesApi,
    private val tokenStore: TokenStore,
    private val repository: TripRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * The email is trimmed but the password is kept as typed. Any edit clears the last error.
     */
    fun onEmail(value: String) = _state.update { it.copy(email = value.trim(), error = null) }

    fun onPassword(value: String) = _state.update { it.copy(password = value, error = null) }

    fun signIn(onSuccess: () -> Unit) {
        // The state is snapshotted here, so edits made while the request runs don't change the
        // credentials sent.
        val s = _state.value
        if (s.email.isBlank() || s.password.isBlank()) {
            _state.update { it.copy(error = "Enter your email and password.") }
            return
        }
        _state.update { it.copy(isLoading = true, error = null) }

        // isLoading is set to true before this launch. Each path that ends below sets it back to
        // false.
        viewModelScope.launch {
            val response =
                try {
                    // deviceName joins the manufacturer and model with a space and trims the
                    // result, so an empty model leaves just the manufacturer.
                    api.login(
                        LoginRequest(
                            email = s.email,
                            password = s.password,
                            deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
                        ),
                    )
                } catch (e: IOException) {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = "No connection. Sign in once while online.",
                        )
                    }
                    return@launch
                }

            val body = response.body()
            if (response.isSuccessful && body != null) {
                // Persist the token and enumerator identity, then pull the reference data.
                tokenStore.token = body.token
                tokenStore.enumeratorName = body.user.fullName
                tokenStore.enumeratorTitle = body.user.roleLabel
                tokenStore.enumeratorPhone = body.user.phone
                repository.refreshReferenceData()

                _state.update { it.copy(isLoading = false, user = body.user) }
                onSuccess()
            } else {
                // A success code with a null body also lands here, for example producing "Sign-in
                // failed (HTTP 200)."
                val msg =
                    when (response.code()) {
                        422, 401 -> "Email, password or account status was rejected."
                        else -> "Sign-in failed (HTTP ${response.code()})."
                    }
                _state.update { it.copy(isLoading = false, error = msg) }
            }
        }
    }
}
