package app.config

import android.content.Context
import app.settings.OptionsPersister

/**
 * The app's saved settings file.
 */
object AppProperties {

    /** Writes the current Options values to the settings file now. */
    fun save(context: Context) {
        OptionsPersister.saveProperties(context)
    }
}
