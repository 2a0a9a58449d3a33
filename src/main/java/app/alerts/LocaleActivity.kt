/*
 * Wraps the base context with the options locale before the Activity attaches it. With no locale
 * set, the context passes through unchanged, and final keeps subclasses from bypassing this.
 */
package app.alerts

import android.app.Activity
import android.content.Context
import app.media3.LocaleUtils

abstract class LocaleActivity : Activity() {

    public final override fun attachBaseContext(base: Context) {
        val locale = LocaleUtils.getOptionsLocale()

        if (locale != null) super.attachBaseContext(LocaleUtils.withLocale(base, locale))
        else super.attachBaseContext(base)
    }
}
