/*
 * Shows the sign-in form and drives it entirely from AuthViewModel's state. Each keystroke goes to
 * onEmail or onPassword, and the view model's state decides what the fields show. The button calls
 * signIn and passes along onSignedIn, so the view model decides when to call it. While isLoading
 * is set, both fields and the button are disabled, and a spinner replaces the button label.
 */
package sl.fisheries.collector.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import sl.fisheries.collector.ui.components.FxLogo

/** Sign-in with the enumerator's email and password. */
@Composable
fun LoginScreen(authVm: AuthViewModel, onSignedIn: () -> Unit) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the STARTED state,
    // and it recomposes on every new state.
    val state by authVm.state.collectAsStateWithLifecycle()

    // verticalScroll lets the centred column scroll when its content is taller than the space
    // available.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        FxLogo(sizeDp = 64)
        Spacer(Modifier.height(20.dp))
        Text("Enumerator sign-in", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Use the account the Ministry gave you.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(24.dp))
        // Both fields are disabled while loading, so the credentials cannot change while a sign-in
        // request is in flight.
        OutlinedTextField(
            value = state.email,
            onValueChange = authVm::onEmail,
            label = { Text("Email") },
            singleLine = true,
            enabled = !state.isLoading,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(12.dp))
        // PasswordVisualTransformation only masks what is drawn. state.password still holds the
        // plain text.
        OutlinedTextField(
            value = state.password,
            onValueChange = authVm::onPassword,
            label = { Text("Password") },
            singleLine = true,
            enabled = !state.isLoading,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // The error line and its spacer take no space at all when error is null.
        state.error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(24.dp))
        // Because the button is disabled while loading, repeated taps cannot start a second
        // sign-in.
        Button(
            onClick = { authVm.signIn(onSignedIn) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth().height(56.dp),
        ) {
            // The spinner replaces the label but keeps the button at its fixed 56 dp height.
            if (state.isLoading) {
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            } else {
                Text("Sign in")
            }
        }
    }
}
