/*
 * Turns the remote themes from the repository's loader into ThemeOption entries, with names
 * translated when possible.
 */
package app.themes

import app.media3.LocaleUtils
import com.at.BaseApplication

class RemoteThemeMapper(
    private val repository: ThemeRepository
) {
    suspend fun map(): List<ThemeOption> {
        val remoteThemes = repository.loader.loadThemes()
        return remoteThemes.map { theme ->
            var name = theme.name
            val context = BaseApplication.mainActivity
            // The name is looked up only while the main activity is alive; otherwise, or when no
            // string resource matches (-1), the raw name stays.
            if (context != null && !context.isDestroyed && !context.isFinishing) {
                val resId = LocaleUtils.findStringResourceId(context, name)
                if (resId != -1) {
                    name = context.getString(resId)
                }
            }
            // A transparency of 0 becomes 19, and any type other than "light" maps to the dark
            // theme id.
            ThemeOption(
                name = name,
                url = theme.background,
                transparency = if (theme.transparency == 0) 19 else theme.transparency,
                id = if (theme.type == "light") ThemeConstants.lightThemeId
                else ThemeConstants.darkThemeId
            )
        }
    }
}
