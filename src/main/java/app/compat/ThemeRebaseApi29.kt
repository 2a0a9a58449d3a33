package app.compat

import android.content.res.Resources
import androidx.annotation.RequiresApi

/** Theme rebasing through the public API from API 29 on. */
@RequiresApi(29)
object ThemeRebaseApi29 {
    @JvmStatic
    fun rebase(theme: Resources.Theme) {
        theme.rebase()
    }
}
