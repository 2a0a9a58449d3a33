/*
 * Saves the current values of Options to a properties file in the app's files directory, reading
 * each declared field through reflection. writeProperties does the work synchronously and then
 * runs a callback. saveProperties calls it with no callback, while saveThen and saveAsync hand it
 * to a coroutine on the IO dispatcher and return at once. The fields map, keyed by field name, is
 * built once when the object is first used.
 */
package app.settings

import android.content.Context
import app.actions2.BuildFlags
import app.actions2.CrashReporter
import com.at.components.options.Options
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Field
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object OptionsPersister {
    /**
     * This is replaced with a fresh instance on each save, so it only holds the most recently
     * written snapshot.
     */
    var properties = Properties()

    val fields: HashMap<String, Field>

    init {
        fields = HashMap<String, Field>()
        for (f in Options::class.java.getDeclaredFields()) {
            val s = f.getName()
            fields.put(s, f)
        }
    }

    /**
     * Null, empty and whitespace-only values are treated alike: valueOrDefault("  ", "x") returns
     * "x", while valueOrDefault("a", "x") returns "a".
     */
    fun valueOrDefault(value: String?, defaultValue: String?): String? {
        return if (value == null || value.isBlank()) defaultValue else value
    }

    fun writeProperties(context: Context?, callback: () -> Unit) {
            properties = Properties()
            var value: String? = ""
            for (f in Options::class.java.getDeclaredFields()) {
                val s = f.getName()
                if (s.length > 0) {
                    try {
                        // Only String and the primitive boolean, int, float and long types are
                        // read, so a boolean true is stored as "true" and an int 5 as "5"; any
                        // other type, including boxed types, is written as an empty string.
                        val t = f.getType()
                        if (t == String::class.java) value = f.get(Options::class.java) as String?
                        else if (t == Boolean::class.javaPrimitiveType) value =
                            f.getBoolean(Options::class.java).toString()
                        else if (t == Int::class.javaPrimitiveType) value =
                            f.getInt(Options::class.java).toString()
                        else if (t == Float::class.javaPrimitiveType) value =
                            f.getFloat(Options::class.java).toString()
                        else if (t == Long::class.javaPrimitiveType) value =
                            f.getLong(Options::class.java).toString()
                        else value = ""
                    } catch (e: IllegalAccessException) {
                        CrashReporter.report(e)
                        // A field that cannot be read is reported and saved as an empty string
                        // rather than aborting the whole save.
                        value = ""
                    }
                    // Only a String field holding null arrives here as null, and that field is
                    // left out of the file.
                    if (value != null) properties.put(s, value)
                }
            }
            val savedProperties = properties
            if (context != null) {
                var output: FileOutputStream? = null
                try {
                    // The file is rewritten on every save; I/O failures are reported and
                    // swallowed, so callers get no error.
                    output = FileOutputStream(File(context.getFilesDir(), "atplayer.properties"))
                    savedProperties.store(output, null)
                } catch (e: IOException) {
                    CrashReporter.report(e)
                } finally {
                    output?.let {
                        try {
                            it.flush()
                            it.close()
                        } catch (e: IOException) {
                            CrashReporter.report(e)
                        }
                    }
                }
            }

            // The check is by reference, so only the BuildFlags.NO_OP instance itself is skipped;
            // the callback still runs when context is null or the write failed.
            if (callback!==BuildFlags.NO_OP) callback()
    }

    fun saveProperties(context: Context?) {
        writeProperties(context, BuildFlags.NO_OP)
    }

    fun saveThen(context: Context, callback: () -> Unit) {
        // A new scope is created on each call and is not tied to any lifecycle, so the save
        // continues after the caller goes away, and overlapping calls can run at the same time.
        CoroutineScope(Dispatchers.IO).launch { savePropertiesCoroutine(context, callback) }
    }

    fun saveAsync(context: Context) {
        saveThen(context, BuildFlags.NO_OP)
    }
}
