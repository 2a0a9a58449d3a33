/*
 * Suspending entry point that runs the synchronous options save, then its callback.
 */
package app.settings

import android.content.Context

suspend fun savePropertiesCoroutine(context: Context, callback: () -> Unit) {
    OptionsPersister.writeProperties(context, callback)
}
