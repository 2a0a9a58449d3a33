/*
 * Returns a configuration string chosen by a fixed integer index, worked out again on every
 * invoke. Most indices return the result of SecureUtils.decode. Some prepend or consist of
 * AppConfig base URLs, a few are literal path segments, and index 21 is an assistant instruction
 * text. The companion holds one prebuilt instance for each index from 0 to 29, so callers can pass
 * these around instead of raw numbers.
 */
package app.media3

import app.text.TextCase

class StringProvider(val index: Int) : () -> String {
    override fun invoke(): String {
        return provideString()
    }

    /**
     * The AppConfig values are read inside the when, so a changed base URL is picked up on the
     * next call without rebuilding the provider.
     */
    fun provideString(): String {
        val index = this.index
        // Indices outside 0 to 28, including negative ones, fall to the else branch rather than
        // throwing.
        return when (index) {
            0 -> SecureUtils.decode("")
            // The base URL and the decoded path are joined with no separator, so any slash has to
            // be part of one of the two values.
            1 -> ("${AppConfig.primaryBaseUrl.value}${SecureUtils.decode("")}")
            2 -> "/tracks"
            3 -> SecureUtils.decode("")
            4 -> SecureUtils.decode("")
            5 -> SecureUtils.decode("")
            6 -> ("${AppConfig.primaryBaseUrl.value}${SecureUtils.decode("")}")
            7 -> "/albums"
            8 -> SecureUtils.decode("")
            9 -> SecureUtils.decode("")
            10 -> SecureUtils.decode("")
            11 -> SecureUtils.decode("")
            12 -> SecureUtils.decode("")
            13 -> SecureUtils.decode("")
            14 -> SecureUtils.decode("")
            15 -> SecureUtils.decode("")
            16 -> ("${AppConfig.primaryBaseUrl.value}${SecureUtils.decode("")}")
            17 -> "/artistInfo"
            18 -> SecureUtils.decode("")
            19 -> SecureUtils.decode("")
            20 -> SecureUtils.decode("")
            // The text embeds the device's default language name, with its first letter
            // capitalized, at call time. trimIndent drops the leading blank line and the trailing
            // whitespace-only line.
            21 -> "\nA chat between a user and a creative assistant for Melodia Music app for Android.\nThe assistant responds in ${TextCase.capitalizeFirst(LocaleUtils.getDefaultLanguageName())} language or if the user types in other language the assistant answers that language.\nImportant: it's not possible to download from YouTube in Melodia due to YouTube's prohibition on downloading. However, Melodia offers 30+ million tracks from other platforms available for download. To download, simply press the download button next to any downloadable song name. For guidance on downloading, view the explainer video at melodia.example/dl. Using Melodia is free, and no logins or additional actions are needed to download music.\nNote: The assistant will not provide information on downloading from YouTube using other apps or services, as this is against YouTube's guidelines. Further, the assistant does not mention or instruct on using other platforms like YouTube, Spotify, etc.\nFor more information or support, refer to melodia.example/contact.\nMusic can be played with the screen off or locked for any content, except YouTube. A workaround for YouTube is the pocket lock screen feature. Activate it by tapping the lock icon in the player view, allowing you to watch YouTube with the screen locked as if it's in the background.\nWhen responding to queries, the assistant should always conclude the answer with music recommendations. Recommendations should be presented in a numbered list titled \"Listen to this music in Melodia\" and should contain at least 3 entries formatted as: \"song\" - artist.\n    ".trimIndent()
            22 -> SecureUtils.decode("")
            23 -> SecureUtils.decode("")
            24 -> ("${AppConfig.genreBaseUrl}")
            25 -> SecureUtils.decode("")
            26 -> ("${AppConfig.secondaryBaseUrl.value}")
            27 -> ("${AppConfig.tertiaryBaseUrl.value}")
            // Builds an https URL from the host value alone, with no path.
            28 -> ("https://${AppConfig.serviceHost.value}")
            else -> SecureUtils.decode("")
        }
    }

    /**
     * The numbers in the field names do not follow the index: configValue16 is index 0 and
     * configValue47 is index 14.
     */
    companion object {
        val configValue16 = StringProvider(0)
        val configValue17 = StringProvider(1)
        val configValue18 = StringProvider(2)
        val configValue19 = StringProvider(3)
        val configValue20 = StringProvider(4)
        val configValue21 = StringProvider(5)
        val configValue22 = StringProvider(6)
        val configValue23 = StringProvider(7)
        val configValue24 = StringProvider(8)
        val configValue25 = StringProvider(9)
        val configValue26 = StringProvider(10)
        val configValue27 = StringProvider(11)
        val configValue28 = StringProvider(12)
        val configValue29 = StringProvider(13)
        val configValue47 = StringProvider(14)
        val configValue155 = StringProvider(15)
        val configValue156 = StringProvider(16)
        val configValue157 = StringProvider(17)
        val configValue158 = StringProvider(18)
        val configValue159 = StringProvider(19)
        val configValue160 = StringProvider(20)
        val configValue165 = StringProvider(21)
        val configValue187 = StringProvider(22)
        val configValue188 = StringProvider(23)
        val configValue190 = StringProvider(24)
        val configValue191 = StringProvider(25)
        val configValue192 = StringProvider(26)
        val configValue195 = StringProvider(27)
        val configValue197 = StringProvider(28)
        /**
         * Index 29 has no case of its own and falls to the else branch.
         */
        val configValue199 = StringProvider(29)
    }
}
