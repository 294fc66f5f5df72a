/*
 * Picks one of two fixed Material 3 color schemes, both built from FxColor, by the system's dark
 * mode setting, and wraps the content in MaterialTheme with that scheme.
 */
package sl.fisheries.collector.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Any color role not set here keeps the default from lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = FxColor.Brand600,
    onPrimary = Color.White,
    primaryContainer = FxColor.Brand100,
    onPrimaryContainer = FxColor.Navy900,
    secondary = FxColor.BrandGreen,
    onSecondary = Color.White,
    background = FxColor.Surface,
    onBackground = FxColor.Slate900,
    surface = FxColor.Surface,
    onSurface = FxColor.Slate900,
    surfaceVariant = FxColor.Slate100,
    onSurfaceVariant = FxColor.Slate700,
    outline = FxColor.Slate300,
    error = FxColor.Rose,
)

/**
 * onSecondary is not set here, so it keeps the darkColorScheme default, while the light scheme
 * sets it to white.
 */
private val DarkColors = darkColorScheme(
    primary = FxColor.Brand300,
    onPrimary = FxColor.Navy900,
    primaryContainer = FxColor.BrandSoftDark,
    onPrimaryContainer = FxColor.Brand100,
    secondary = FxColor.EmeraldDark,
    background = FxColor.SurfaceDark,
    onBackground = FxColor.Slate100,
    surface = FxColor.SurfaceDark,
    onSurface = FxColor.Slate100,
    surfaceVariant = FxColor.CardDark,
    onSurfaceVariant = FxColor.SlateLight,
    outline = FxColor.Slate700,
    error = FxColor.RoseDark,
)

/** The app's Material 3 theme, built on FxColor. */
@Composable
fun CollectorTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is read during composition, so a change of system theme recomposes with
    // the other scheme. No dynamic color is used.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        content = content,
    )
}
