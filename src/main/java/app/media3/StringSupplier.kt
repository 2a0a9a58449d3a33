/*
 * Produces configuration strings chosen by a fixed index, each built from a per-index raw text run
 * through a decoder or joined to a base from YoutubeConfig. The companion object holds one
 * supplier per index, and the string is rebuilt on every invoke call rather than stored. Because
 * text() and invoke() switch on the same index, adding an entry means adding a branch to both, or
 * relying on their else branches.
 */
package app.media3

class StringSupplier(private val index: Int) : () -> String {

    /**
     * Each index picks one of five ways to build the result, and most of them transform the raw
     * value returned by text() for the same index.
     */
    override fun invoke(): String {
        return when (index) {
            0 -> SecureUtils.decode(text())
            // Index 1 decodes its raw text first and then hands the decoded string to
            // AppConfig.getVideoUrl, so its result comes from that call and not from the decoder
            // alone.
            1 -> AppConfig.getVideoUrl(SecureUtils.decode(text()))
            2, 3, 5, 6, 8, 9, 10, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23, 26, 27, 28 -> SecureUtils.decode(text())
            // Index 4 joins the service base to the raw text as is, with no decoding, and indexes
            // 11 and 12 below do the same.
            4 -> YoutubeConfig.getServiceBase() + text()
            // Index 7 never calls text(); its value comes only from the config base followed by
            // the config suffix.
            7 -> YoutubeConfig.getConfigBase() + YoutubeConfig.getConfigSuffix()
            11, 12 -> YoutubeConfig.getServiceBase() + text()
            17 -> MediaUtils.decodeText(text())
            // For example, configValue110 (index 24) returns the config base followed by the
            // decoded raw text for index 24.
            24, 25 -> YoutubeConfig.getConfigBase() + SecureUtils.decode(text())
            else -> SecureUtils.decode(text())
        }
    }

    /**
     * Returns the undecoded value for the index, which invoke() then processes.
     */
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
            // Indexes 20 and 24 share one raw value, but invoke() handles them differently: 20
            // only decodes it, while 24 also puts the config base in front.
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

    /**
     * Each supplier is bound to one index from 0 to 29; configValue134 (index 29) has no explicit
     * branch and falls through to both else branches, so it is decoded like most indexes.
     */
    companion object {
        val configValue5 = StringSupplier(0)
        val configValue6 = StringSupplier(1)
        val configValue7 = StringSupplier(2)
        val configValue8 = StringSupplier(3)
        val configValue50 = StringSupplier(4)
        val configValue51 = StringSupplier(5)
        val configValue52 = StringSupplier(6)
        val configValue88 = StringSupplier(7)
        val configValue89 = StringSupplier(8)
        val videoUrlPrefix = StringSupplier(9)
        val configValue94 = StringSupplier(10)
        val configValue95 = StringSupplier(11)
        val configValue96 = StringSupplier(12)
        val configValue97 = StringSupplier(13)
        val videoUrlSuffix = StringSupplier(14)
        val configValue98 = StringSupplier(15)
        val configValue99 = StringSupplier(16)
        val configValue100 = StringSupplier(17)
        val configValue101 = StringSupplier(18)
        val configValue103 = StringSupplier(19)
        val configValue104 = StringSupplier(20)
        val configValue105 = StringSupplier(21)
        val configValue107 = StringSupplier(22)
        val configValue109 = StringSupplier(23)
        val configValue110 = StringSupplier(24)
        val configValue111 = StringSupplier(25)
        val configValue117 = StringSupplier(26)
        val configValue121 = StringSupplier(27)
        val configValue122 = StringSupplier(28)
        val configValue134 = StringSupplier(29)
    }
}
