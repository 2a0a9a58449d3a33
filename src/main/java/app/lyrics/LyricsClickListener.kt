package app.lyrics

import android.view.View
import app.common.recordEvent
import app.core.AppHolder
import app.dialogs.ListDialog
import app.text.TextCase.capitalizeFirst
import app.ext.showDialog
import app.model.Data
import app.notify.Toasts
import app.media3.LocaleUtils
import app.util.StringStore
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
                activity.loadLyrics(activity.loadedUrl)
                recordEvent("lyrics_second", arrayOf(arrayOf("azLyricsUrl", activity.loadedUrl)))
            }
            // translate the lyrics, or pick the translation language
            1 -> {
                val url = if (LyricsActivity.isNonGoogleUrl(activity.currentUrl))
                    activity.currentUrl else activity.loadedUrl
                val hostActivity = activity.activity
                if (hostActivity != null && !hostActivity.isDestroyed && !hostActivity.isFinishing &&
                    (!url.isBlank() || activity.isTranslated)
                ) {
                    if (!activity.isTranslated) {
                        activity.pendingUrl = url
                        var languageCodeLyrics = Options.languageCodeLyrics
                        if (languageCodeLyrics.isBlank()) {
                            languageCodeLyrics = LocaleUtils.getDeviceLocale()?.language ?: ""
                        }
                        activity.targetLanguage = languageCodeLyrics
                        activity.loadLyrics(StringStore.get("") + activity.targetLanguage + "&u=" + url)
                    } else {
                        val systemLocale = Locale(LocaleUtils.getDeviceLocale()?.language ?: "")
                        if (LocaleUtils.languageNames.isEmpty()) {
                            LocaleUtils.languageNames = ArrayList()
                            for (code in LocaleUtils.languageCodes.value) {
                                val displayLanguage = Locale(code).getDisplayLanguage(systemLocale)
                                LocaleUtils.languageNames.add(arrayOf(code, capitalizeFirst(displayLanguage)))
                            }
                        }
                        val list = ArrayList<Data>()
                        for (names in LocaleUtils.languageNames) {
                            list.add(Data(names[1], names[0]))
                        }
                        if (list.size > 0) {
                            list.sortWith(compareBy { it.title })
                        }
                        val displayLanguage = AppHolder.application?.let { it.systemLocale.displayLanguage }
                        list.add(
                            0,
                            Data(
                                "${activity.getString(R.string.system_language)}: ${displayLanguage?.let { capitalizeFirst(it) }}",
                                ""
                            )
                        )
                        if (list.isEmpty()) {
                            Toasts.show(activity, R.string.invalid_response, 0)
                            return
                        }
                        val title = activity.activity?.getString(R.string.choose_your_language) ?: ""
                        val subtitle = activity.activity
                            ?.getString(R.string.search_languages_c_search_for_languages_by_names) ?: ""
                        showDialog(
                            ListDialog.create(list, title, subtitle, false) { selected ->
                                Options.languageCodeLyrics = selected.artist
                                activity.recreate()
                            },
                            BaseApplication.mainActivity,
                            "lang_selector_lyrics"
                        )
                    }
                    recordEvent(
                        "lyrics_translation",
                        arrayOf(arrayOf("url", url), arrayOf("selectLanguageMode", "" + activity.isTranslated))
                    )
                }
            }
            else -> {
                activity.loadLyrics(activity.googleLyricsQuery)
                recordEvent("lyrics_translation", arrayOf(arrayOf("googleLyricsQuery", activity.googleLyricsQuery)))
            }
        }
    }
}
