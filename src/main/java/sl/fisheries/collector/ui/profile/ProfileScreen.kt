package sl.fisheries.collector.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import sl.fisheries.collector.AppContainer
import sl.fisheries.collector.ui.components.FxCard
import sl.fisheries.collector.ui.components.FxTopBar

/** The signed-in enumerator and "Sign out". */
@Composable
fun ProfileScreen(container: AppContainer, onSignOut: () -> Unit) {
    val tokens = container.tokenStore
    val scope = rememberCoroutineScope()
    var signingOut by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        FxTopBar(title = "Profile", subtitle = tokens.enumeratorTitle ?: "Enumerator")
        Column(Modifier.padding(16.dp)) {
            FxCard {
                Column(Modifier.padding(16.dp)) {
                    Text(tokens.enumeratorName ?: "Unknown enumerator", style = MaterialTheme.typography.titleMedium)
                    tokens.enumeratorTitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                    tokens.enumeratorPhone?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                }
            }
            Spacer(Modifier.height(24.dp))
            OutlinedButton(
                onClick = {
                    signingOut = true
                    scope.launch {
                        // The server is told when it can be reached; the phone signs out either way.
                        runCatching { container.api.logout() }
                        onSignOut()
                    }
                },
                enabled = !signingOut,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) { Text("Sign out") }
        }
    }
}
