/*
 * Works out the app's language and country from user Options, falling back to the device locale,
 * and turns them into display names. It also formats stream counts and ingest times. Country codes
 * go through decodeKey or decodeText, which map characters through lazily built byte tables. The
 * result is checked against knownCountries, with getGlobalCountry as the fallback. Locale
 * overrides either change a context's Resources in place or return a new configuration context.
 * The Chinese display names, the global key and the English Resources are cached in fields on
 * first use and kept for the process lifetime.
 */
package app.media3

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.text.format.DateUtils
import androidx.core.os.LocaleListCompat
import app.actions2.CrashReporter
import atradio.app.R
import app.core.AppContext
import app.media3.TimeUtils.timeFormat
import app.text.TextCase
import com.at.components.options.Options
import java.lang.reflect.Modifier
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

object LocaleUtils {
    /**
     * Holds the English Resources built by getEnglishResources on its first call. It is never
     * cleared, so a later configuration change is not reflected.
     */
    var cachedResources: Resources? = null
    // ISO 639 codes of the languages offered for the app and for lyrics translation
    val languageCodes = lazy { Locale.getISOLanguages().toList() }
    // [code, display name] pairs, built once from languageCodes
    var languageNames: ArrayList<Array<String>> = arrayListOf()
    /**
     * Both names are filled together on the first hyphenated call to getLanguageDisplayName and
     * reused after that.
     */
    var simplifiedChineseName: String = ""
    var traditionalChineseName: String = ""
    // Substitution tables used to decode obfuscated strings
    val keyTable = lazy { "KEY_TABLE_PLACEHOLDER".toByteArray() }
    val textTable = lazy { "TEXT_TABLE_PLACEHOLDER".toByteArray() }
    val countrySet = lazy { HashSet<String>() }
    val knownCountries = lazy { HashSet<String>() }
    /**
     * Cache for getGlobalCountry, filled again whenever it is still empty.
     */
    var globalKey: String = ""
    /**
     * One-decimal pattern used by formatStats, so 1.5 stays 1.5 and 2.0 prints as 2.
     */
    val numberFormat = lazy { DecimalFormat("#.#") }

    /**
     * Returns the first entry of the system locale list on API 24 and up, or the single default
     * locale on older releases. The result is null only when the list is empty.
     */
    fun getDeviceLocale(): Locale? {
        val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleListCompat.wrap(LocaleList.getDefault())
        } else LocaleListCompat.create(Locale.getDefault())
        return if (list.isEmpty) null else list[0]
    }

    /**
     * Characters below 'A' are dropped. Every other character is replaced by the textTable byte at
     * its offset from 'A', so 'C' picks index 2.
     */
    fun decodeText(s: String) = buildString {
        for (ch in s) {
            val index = ch.code - 'A'.code
            if (index >= 0) {
                append(textTable.value[index].toInt().toChar())
            }
        }
    }

    /**
     * Uses the same mapping as decodeText but through keyTable. raw must be non-null, because the
     * !! throws NullPointerException otherwise.
     */
    fun decodeKey(raw: String?) = buildString {
        for (ch in raw!!) {
            val idx = ch.code - 65
            if (idx >= 0) {
                append(keyTable.value[idx].toInt().toChar())
            }
        }
    }

    /**
     * A non-blank Options.countryCode wins. Otherwise the result is the lowercased country of the
     * app context's configuration locale, or an empty string when any link in that chain is null.
     */
    fun getCountryCode(): String {
        val code = if (!Options.countryCode.isBlank()) {
            Options.countryCode
        } else ""
        return if (code.isNotEmpty()) {
            code
        } else AppContext.context?.resources?.configuration?.locale?.country?.lowercase(Locale.getDefault()) ?: ""
    }

    /**
     * A non-blank code missing from AppConfig.sortedYoutubeMusicCountries is replaced by "us". A
     * blank code is returned unchanged.
     */
    fun getCountryCodeOrDefault(): String {
        val countryCode = getCountryCode()
        return if (!countryCode.isBlank() && !AppConfig.sortedYoutubeMusicCountries.value.contains(countryCode)) {
            "us"
        } else countryCode
    }

    fun getCountryName(code: String) = Locale("", code).displayName

    fun getDefaultLanguageName() =
        Locale.getDefault().getDisplayLanguage(Locale.US).lowercase(Locale.getDefault())

    /**
     * Parses Options.locale in resource-qualifier form. "pt-rBR" splits on "-r" into Locale("pt",
     * "BR"). A hyphenated value without "-r", such as "zh-Hans", gives null, and a blank value
     * also gives null.
     */
    fun getOptionsLocale(): Locale? = if (Options.locale.isBlank()) {
        null
    } else if (Options.locale.contains("-")) {
        val p = Options.locale.split("-r").toTypedArray()
        if (p.size > 1) Locale(p[0], p[1]) else null
    } else Locale(Options.locale)

    fun getLanguageDisplayName(language: String) = TextCase.capitalizeFirst(
        if (language.contains("-")) {
            // Region-tagged codes map to the Simplified ("cn") or the Traditional Chinese name
            if (simplifiedChineseName.isEmpty()) {
                simplifiedChineseName =
                    Locale.forLanguageTag("zh-Hans").displayName
                traditionalChineseName =
                    Locale.forLanguageTag("zh-Hant").displayName
            }
            val nn = language.lowercase(Locale.getDefault())
            // "zh-rCN" lowercases to "zh-rcn", which contains "cn" and yields the Simplified name.
            // Any other hyphenated value, such as "zh-rTW", yields the Traditional name.
            if (nn.contains("cn")) {
                simplifiedChineseName
            } else traditionalChineseName
        } else Locale(language).displayLanguage
    )

    /**
     * Decodes the current country code through keyTable. It falls back to the global value when
     * the result is blank or not in knownCountries.
     */
    fun getPreferredCountry(): String {
        var preferredCountry = ""
        if (preferredCountry.isEmpty()) {
            preferredCountry = getCountryCode().let {
                decodeKey(it)
            }

            if (preferredCountry.isBlank() || !knownCountries.value.contains(preferredCountry)) {
                preferredCountry = getGlobalCountry()
            }

        }
        return preferredCountry
    }

    /**
     * With an explicit Options.countryCode, the decoded code is returned as it is. Otherwise a
     * blank decoded result becomes "pc".
     */
    fun getCountryKey() =
        if (Options.countryCode.isNotEmpty()) getCountryCode().let {
            decodeKey(it)
        } else null ?: getCountryCode().let {
            decodeKey(it).ifBlank { "pc" }
        }

    fun getGlobalCountry(): String {
        if (globalKey.isEmpty()) {
            globalKey = decodeKey("global")
        }
        return globalKey
    }

    /**
     * Without an explicit country, the preferred country is shown. The global value is displayed
     * under the "us" region name, and any other value goes through decodeText before the lookup.
     */
    fun getCountryDisplayName() =
        if (Options.countryCode.isBlank()) {
            val preferredCountry = getPreferredCountry()
            getCountryName(if (preferredCountry == getGlobalCountry()) "us" else decodeText(
                preferredCountry
            ))
        } else getCountryName(Options.countryCode)

    fun getLanguageLabel(capFirst: Boolean) = (if (Options.locale.isBlank()) {
        Locale.getDefault().displayLanguage
    } else getLanguageDisplayName(Options.locale)).run {
        if (capFirst) {
            TextCase.capitalizeFirst(this)
        } else this
    }

    /**
     * Combines a shortened count and a relative time: 2500 streams ingested 3 hours ago gives
     * "2.5K • 3 hours ago". Either part is left out when it is empty.
     */
    fun formatStats(streamCount: Long, lastIngestTime: Long): String {
        val streamCountStr = if (streamCount > 0) {
            if (streamCount < 1000) "" + streamCount else {
                // exp counts powers of a thousand. For 1,500,000, ln(1.5e6)/ln(1000) ≈ 2.06
                // truncates to 2, the value becomes 1.5, and "KMBTPE"[1] appends M.
                val exp = (ln(streamCount.toDouble()) / ln(1000.0)).toInt()
                numberFormat.value.format(streamCount.toDouble() / 1000.0.pow(exp)) + "KMBTPE"[exp - 1]
            }
        } else ""
        // A lastIngestTime of exactly 100,000,000 yields no time part.
        val relativeTime = if (lastIngestTime == 100_000_000L) {
            ""
        } else {
            val curr = System.currentTimeMillis()
            val time = curr - lastIngestTime

            val relativeTime = when {
                // Each bucket picks the unit that fits the elapsed span: seconds under a minute,
                // minutes under an hour, hours under a day, days under a week.
                time < 1000 * 60 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.SECOND_IN_MILLIS
                )
                time < 1000 * 60 * 60 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.MINUTE_IN_MILLIS
                )
                time < 1000 * 60 * 60 * 24 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.HOUR_IN_MILLIS
                )
                time < 1000 * 60 * 60 * 24 * 7 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.DAY_IN_MILLIS
                )
                // From here the bounds exceed Int.MAX_VALUE (31 days is 2,678,400,000 ms), so they
                // are computed as Long.
                time < 1000L * 60 * 60 * 24 * 31 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.WEEK_IN_MILLIS
                )
                // Spans under a year use minute resolution with FORMAT_NUMERIC_DATE.
                time < 1000L * 60 * 60 * 24 * 365 -> DateUtils.getRelativeTimeSpanString(
                    lastIngestTime, curr,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE
                )
                else -> {
                    // Older entries show only the year. It is read after setting the shared
                    // timeFormat calendar to lastIngestTime.
                    with(timeFormat) {
                        value.time = Date(lastIngestTime)
                        value[Calendar.YEAR].toString()
                    }
                }
            }
            relativeTime.toString()
        }

        val nn = "$streamCountStr${if (streamCountStr.isNotEmpty() && relativeTime.isNotEmpty()) " • " else ""}$relativeTime"
        return nn
    }

    /**
     * Returns early when there is no context, no override, or the current language already equals
     * Options.locale. A region value like "pt-rBR" never equals a language code, so it is applied
     * again on every call.
     */
    fun applyLocaleOverride(context: Context?) {
        if (context == null || Options.locale.isBlank()
            || context.resources.configuration.locale.language == Options.locale
        ) {
            return
        }
        try {
            val locale: Locale =
                if (Options.locale.contains("-")) {
                    val parts = Options.locale.split("-r").toTypedArray()
                    // A hyphenated value without "-r" leaves the configuration untouched.
                    if (parts.size <= 1) {
                        return
                    }
                    Locale(parts[0], parts[1])
                } else {
                    Locale(Options.locale)
                }
            // Changes the context's own Resources configuration in place. Any exception goes to
            // CrashReporter instead of propagating.
            context.resources.run {
                val config = configuration
                config.setLocale(locale)
                updateConfiguration(config, displayMetrics)
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Sets the JVM default locale first, and Locale.setDefault throws on null. On API 25 and up it
     * returns a new context built from a copied configuration. On API 24 and below it changes the
     * given context's Resources and returns that same context.
     */
    fun withLocale(context: Context, l: Locale?): Context {
        Locale.setDefault(l)
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val config = Configuration(context.resources.configuration).apply {
                setLocale(l)
            }
            context.createConfigurationContext(config)
        } else {
            context.resources.run {
                val config = configuration
                config.locale = l
                updateConfiguration(config, displayMetrics)
            }
            context
        }
    }

    /**
     * Synchronized so that concurrent first calls build the cached Resources only once. The first
     * caller's context sets the base configuration.
     */
    @Synchronized
    fun getEnglishResources(context: Context): Resources? {
        if (cachedResources == null) {
            val config = Configuration(context.resources.configuration)
            config.setLocale(Locale("en_US"))
            cachedResources = context.createConfigurationContext(config).resources
        }
        return cachedResources
    }

    /**
     * Scans R.string fields by reflection and compares each English string with text, ignoring
     * case. It returns the first matching resource id, or -1. Each call loads strings until it
     * finds a match, so the cost grows with the number of strings.
     */
    fun findStringResourceId(context: Context, text: String): Int {
        val lowerName = text.lowercase(Locale.getDefault())
        for (field in R.string::class.java.declaredFields) {
            // Only static, non-private int fields are treated as resource ids. A field that cannot
            // be read is skipped.
            if (Modifier.isStatic(field.modifiers) && !Modifier.isPrivate(field.modifiers) && field.type == Integer.TYPE) {
                var r: String? = null
                try {
                    val value = field.getInt(null)
                    if (value > 0) {
                        r = getEnglishResources(context)?.getString(value)?.lowercase(Locale.getDefault())
                        if (r == lowerName) {
                            return value
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // Do nothing
                } catch (e: IllegalAccessException) {
                    // Do nothing
                }
            }
        }
        return -1
    }
}
