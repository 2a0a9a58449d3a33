package app.media3

class StringSupplier(private val index: Int) : () -> String {

    override fun invoke(): String {
        return when (index) {
            0 -> TextDecoder.decode(text())
            1 -> AppConfig.getVideoUrl(TextDecoder.decode(text()))
            2, 3, 5, 6, 8, 9, 10, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23, 26, 27, 28 -> TextDecoder.decode(text())
            4 -> YoutubeConfig.getServiceBase() + text()
            7 -> YoutubeConfig.getConfigBase() + YoutubeConfig.getConfigSuffix()
            11, 12 -> YoutubeConfig.getServiceBase() + text()
            17 -> MediaUtils.decodeText(text())
            24, 25 -> YoutubeConfig.getConfigBase() + TextDecoder.decode(text())
            else -> TextDecoder.decode(text())
        }
    }

    private fun text(): String {
        return when (index) {
            0 -> ""
            1 -> ""
            2 -> ""
            3 -> ""
            4 -> ""
            5 -> ""
            6 -> ""
            7 -> ""
            8 -> ""
            9 -> ""
            10 -> ""
            11 -> ""
            12 -> ""
            13 -> ""
            14 -> ""
            15 -> ""
            16 -> ""
            17 -> ""
            18 -> ""
            19 -> ""
            20, 24 -> ""
            21 -> ""
            22 -> ""
            23 -> ""
            25 -> ""
            26 -> ""
            27 -> ""
            28 -> ""
            else -> ""
        }
    }

    companion object {
        val TEXT_0 = StringSupplier(0)
        val TEXT_1 = StringSupplier(1)
        val TEXT_2 = StringSupplier(2)
        val TEXT_3 = StringSupplier(3)
        val TEXT_4 = StringSupplier(4)
        val TEXT_5 = StringSupplier(5)
        val TEXT_6 = StringSupplier(6)
        val TEXT_7 = StringSupplier(7)
        val TEXT_8 = StringSupplier(8)
        val TEXT_9 = StringSupplier(9)
        val TEXT_10 = StringSupplier(10)
        val TEXT_11 = StringSupplier(11)
        val TEXT_12 = StringSupplier(12)
        val TEXT_13 = StringSupplier(13)
        val TEXT_14 = StringSupplier(14)
        val TEXT_15 = StringSupplier(15)
        val TEXT_16 = StringSupplier(16)
        val TEXT_17 = StringSupplier(17)
        val TEXT_18 = StringSupplier(18)
        val TEXT_19 = StringSupplier(19)
        val TEXT_20 = StringSupplier(20)
        val TEXT_21 = StringSupplier(21)
        val TEXT_22 = StringSupplier(22)
        val TEXT_23 = StringSupplier(23)
        val TEXT_24 = StringSupplier(24)
        val TEXT_25 = StringSupplier(25)
        val TEXT_26 = StringSupplier(26)
        val TEXT_27 = StringSupplier(27)
        val TEXT_28 = StringSupplier(28)
        val TEXT_29 = StringSupplier(29)
    }
}
