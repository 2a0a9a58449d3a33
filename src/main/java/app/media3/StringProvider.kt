package app.media3

import app.text.TextCase

class StringProvider(val index: Int) : () -> String {
    override fun invoke(): String {
        return provideString()
    }

    fun provideString(): String {
        val index = this.index
        return when (index) {
            0 -> SecureUtils.decode("")
            1 -> ("${AppConfig.primaryBaseUrl.value}${SecureUtils.decode("")}")
            2 -> "/tracks"
            3 -> SecureUtils.decode("")
            4 -> SecureUtils.decode("")
            5 -> SecureUtils.decode("")
            6 -> ("${AppConfig.primaryBaseUrl.value}${SecureUtils.decode("")}")
            7 -> "/albums"
            8 -> SecureUtils.decode("")
            9 -> SecureUtils.decode("")
            10 -> StringDecoder.decode("")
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
            21 -> "\nA chat between a user and a creative assistant for Melodia Music app for Android.\nThe assistant responds in ${TextCase.capitalizeFirst(LocaleUtils.getDefaultLanguageName())} language or if the user types in other language the assistant answers that language.\nImportant: it's not possible to download from YouTube in Melodia due to YouTube's prohibition on downloading. However, Melodia offers 30+ million tracks from other platforms available for download. To download, simply press the download button next to any downloadable song name. For guidance on downloading, view the explainer video at melodia.example/dl. Using Melodia is free, and no logins or additional actions are needed to download music.\nNote: The assistant will not provide information on downloading from YouTube using other apps or services, as this is against YouTube's guidelines. Further, the assistant does not mention or instruct on using other platforms like YouTube, Spotify, etc.\nFor more information or support, refer to melodia.example/contact.\nMusic can be played with the screen off or locked for any content, except YouTube. A workaround for YouTube is the pocket lock screen feature. Activate it by tapping the lock icon in the player view, allowing you to watch YouTube with the screen locked as if it's in the background.\nWhen responding to queries, the assistant should always conclude the answer with music recommendations. Recommendations should be presented in a numbered list titled \"Listen to this music in Melodia\" and should contain at least 3 entries formatted as: \"song\" - artist.\n    ".trimIndent()
            22 -> SecureUtils.decode("")
            23 -> SecureUtils.decode("")
            24 -> ("${AppConfig.getGenreBaseUrl()}")
            25 -> SecureUtils.decode("")
            26 -> ("${AppConfig.secondaryBaseUrl.value}")
            27 -> ("${AppConfig.tertiaryBaseUrl.value}")
            28 -> ("https://${AppConfig.serviceHost.value}")
            else -> SecureUtils.decode("")
        }
    }

    companion object {
        val stringProvider0 = StringProvider(0)
        val stringProvider1 = StringProvider(1)
        val stringProvider2 = StringProvider(2)
        val stringProvider3 = StringProvider(3)
        val stringProvider4 = StringProvider(4)
        val stringProvider5 = StringProvider(5)
        val stringProvider6 = StringProvider(6)
        val stringProvider7 = StringProvider(7)
        val stringProvider8 = StringProvider(8)
        val stringProvider9 = StringProvider(9)
        val stringProvider10 = StringProvider(10)
        val stringProvider11 = StringProvider(11)
        val stringProvider12 = StringProvider(12)
        val stringProvider13 = StringProvider(13)
        val stringProvider14 = StringProvider(14)
        val stringProvider15 = StringProvider(15)
        val stringProvider16 = StringProvider(16)
        val stringProvider17 = StringProvider(17)
        val stringProvider18 = StringProvider(18)
        val stringProvider19 = StringProvider(19)
        val stringProvider20 = StringProvider(20)
        val stringProvider21 = StringProvider(21)
        val stringProvider22 = StringProvider(22)
        val stringProvider23 = StringProvider(23)
        val stringProvider24 = StringProvider(24)
        val stringProvider25 = StringProvider(25)
        val stringProvider26 = StringProvider(26)
        val stringProvider27 = StringProvider(27)
        val stringProvider28 = StringProvider(28)
        val stringProvider29 = StringProvider(29)
    }
}
