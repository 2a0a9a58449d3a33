/*
 * Handles the lyrics screen's buttons, chosen by action: 0 reloads the loaded lyrics page, 1
 * translates the page or, once a translation is showing, opens a language picker, and any other
 * value loads the search query. Each path logs an analytics event. The picker writes the chosen
 * code to Options.languageCodeLyrics and recreates the activity, so later translations use it.
 */
package app.lyrics

import android.view.View
import app.actions2.Analytics
import app.common.AppUtils
import app.text.TextCase.capitalizeFirst
import app.alerts.DialogHelper
import app.dialogs.TitleData
import app.util.ResultUtils.showDialog
import app.media3.LocaleUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import java.util.Locale

class LyricsClickListener(
    private val activity: LyricsActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // reload the lyrics page
            0 -> {
                activity.loadLyricsUrl(activity.loadedUrl)
                Analytics.logEvent("lyrics_second", arrayOf(arrayOf("azLyricsUrl", activity.loadedUrl)))
            }
            // translate the lyrics, or pick the translation language
            1 -> {
                // When isNonGoogleUrl accepts the current page, that page is translated; otherwise
                // the originally loaded URL is used.
                val url = if (LyricsActivity.isNonGoogleUrl(activity.currentUrl))
                    activity.currentUrl else activity.loadedUrl
                val hostActivity = activity.mainActivity
                // Nothing happens while the host activity is missing or closing, or when there is
                // no URL and no translation to change.
                if (hostActivity != null && !hostActivity.isDestroyed && !hostActivity.isFinishing &&
                    (!url.isBlank() || activity.isTranslated)
                ) {
                    if (!activity.isTranslated) {
                        activity.pendingUrl = url
                        var languageCodeLyrics = Options.languageCodeLyrics
                        // A blank saved choice falls back to the device language, and to an empty
                        // code when the device locale is null.
                        if (languageCodeLyrics.isBlank()) {
                            languageCodeLyrics = LocaleUtils.getDeviceLocale()?.language ?: ""
                        }
                        activity.targetLanguage = languageCodeLyrics
                        // The language code and, after "&u=", the page URL are appended to the
                        // prefix from decodeText.
                        activity.loadLyricsUrl(LocaleUtils.decodeText("") + activity.targetLanguage + "&u=" + url)
                    } else {
                        val systemLocale = Locale(LocaleUtils.getDeviceLocale()?.language ?: "")
                        // Names are built once and cached in LocaleUtils.languageNames, each code
                        // named in the device language, so "fr" on an English device gives French.
                        if (LocaleUtils.languageNames.isEmpty()) {
                            LocaleUtils.languageNames = ArrayList()
                            for (code in LocaleUtils.languageCodes.value) {
                                val displayLanguage = Locale(code).getDisplayLanguage(systemLocale)
                                LocaleUtils.languageNames.add(arrayOf(code, capitalizeFirst(displayLanguage)))
                            }
                        }
                        val list = ArrayList<TitleData>()
                        for (names in LocaleUtils.languageNames) {
                            list.add(TitleData(names[1], names[0]))
                        }
                        if (list.size > 0) {
                            // Sorted by title in case-sensitive string order.
                            list.sortWith(compareBy { it.title })
                        }
                        val displayLanguage = LocaleUtils.getDeviceLocale()?.displayLanguage
                        // The system-language entry is inserted first after sorting, with empty
                        // data, so choosing it clears the saved code and later translations fall
                        // back to the device language.
                        list.add(
                            0,
                            TitleData(
                                "${activity.getString(R.string.system_language)}: ${displayLanguage?.let { capitalizeFirst(it) }}",
                                ""
                            )
                        )
                        if (list.isEmpty()) {
                            DialogHelper.postToastRes(activity, R.string.invalid_response, 0)
                            return
                        }
                        val title = activity.mainActivity?.getString(R.string.choose_your_language) ?: ""
                        val subtitle = activity.mainActivity
                            ?.getString(R.string.search_languages_c_search_for_languages_by_names) ?: ""
                        showDialog(
                            AppUtils.createPlaylistData(list, title, subtitle, false) { selected ->
                                Options.languageCodeLyrics = selected[0].data
                                activity.recreate()
                            },
                            activity,
                            "lang_selector_lyrics"
                        )
                    }
                    // Logged for both branches, with isTranslated sent as the text "true" or
                    // "false".
                    Analytics.logEvent(
                        "lyrics_translation",
                        arrayOf(arrayOf("url", url), arrayOf("selectLanguageMode", "" + activity.isTranslated))
                    )
                }
            }
            else -> {
                activity.loadLyricsUrl(activity.googleLyricsQuery)
                Analytics.logEvent("lyrics_translation", arrayOf(arrayOf("googleLyricsQuery", activity.googleLyricsQuery)))
            }
        }
    }
}
