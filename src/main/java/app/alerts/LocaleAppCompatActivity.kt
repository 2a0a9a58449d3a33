/*
 * Applies the options locale to the base context before AppCompatActivity attaches it. With no
 * locale set, the context passes through unchanged, and final stops subclasses from overriding
 * this step.
 */
package app.alerts

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.media3.LocaleUtils

/**
 * Modify language if user specifies language in the options
 */
abstract class LocaleAppCompatActivity : AppCompatActivity() {

    public final override fun attachBaseContext(base: Context) {
        val locale = LocaleUtils.getOptionsLocale()

        if (locale != null) super.attachBaseContext(LocaleUtils.withLocale(base, locale))
        else super.attachBaseContext(base)
    }
}
