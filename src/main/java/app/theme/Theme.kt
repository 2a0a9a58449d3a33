/*
 * Picks a Material 3 color scheme and applies it to the Compose content below it. It also colors
 * the system status bar and sets the light or dark style of the system bars.
 */
package app.theme

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val lightColors = darkColorScheme(
    primary = DarkPrimary,
    secondary = DarkSecondary,
    tertiary = DarkTertiary,
)

val darkColors = lightColorScheme(
    primary = LightPrimary,
    secondary = LightSecondary,
    tertiary = LightTertiary,
)


@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colors need Android 12 (S) or later; on older versions, or when dynamicColor is
        // false, the static schemes above are used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> lightColors
        else -> darkColors
    }

    val view = LocalView.current
    // In edit mode there is no real activity window, so the system bar updates are skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar settings follow the
        // current theme.
        SideEffect {
            val light = !darkTheme

            (view.context as? Activity)?.run {
                window.statusBarColor = colorScheme.surface.toArgb()
                // With a light theme, the system bar icons are drawn dark so they stay readable.
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = light
                WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = light
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
