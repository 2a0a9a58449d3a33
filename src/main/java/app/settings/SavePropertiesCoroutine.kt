package app.settings

import android.content.Context

suspend fun savePropertiesCoroutine(context: Context, callback: kotlin.jvm.functions.Function0<kotlin.Unit>) {
    OptionsPersister.writeProperties(context, callback)
}
