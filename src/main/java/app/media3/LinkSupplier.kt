/*
 * Turns a fixed integer type into a link or config value each time it is invoked. `invoke` returns
 * `Any?`: type 0 gives a three-element string array, and every other type gives a `String`, so
 * callers must cast. Nothing is cached, so values derived from `YoutubeConfig` or from the clock
 * reflect the moment of the call. The companion holds one ready-made supplier per type from 0 to
 * 29.
 */
package app.media3

import app.media3.SecureUtils.decode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LinkSupplier(private val type: Int) : () -> Any? {

    override operator fun invoke(): Any? {
        return when (type) {
            // Type 0 is the only case that yields an array rather than a `String`.
            0 ->  arrayOf("", "", "")
            else -> {
    when (type) {
        1 -> "".decode()
        2 -> "".decode()
        // Reads `siteHost` on every call and adds an https scheme in front.
        3 -> "https://" + YoutubeConfig.siteHost.value
        4 -> "".decode()
        // Types 5, 7 and 9 append a path to `getSiteUrl()`.
        5 -> YoutubeConfig.getSiteUrl() + "/app"
        6 -> YoutubeConfig.getSiteUrl() + ""
        7 -> YoutubeConfig.getSiteUrl() + "/privacy"
        8 -> "".decode()
        9 -> YoutubeConfig.getSiteUrl() + "/terms"
        // Appends a fragment anchor to the legal page URL, so the page opens at that section.
        10 -> "${YoutubeConfig.legalPageUrl.value}#dmca-copyright-policy"
        11 -> YoutubeConfig.getSiteUrl() + "".decode()
        12 -> "".decode()
        13 -> YoutubeConfig.baseUrl + "".decode()
        14 -> YoutubeConfig.baseUrl + "".decode()
        15 -> YoutubeConfig.baseUrl + "".decode()
        16 -> "".decode()
        17 -> "".decode()
        18 -> YoutubeConfig.alternateBaseUrl.value + ""
        19 -> "".decode()
        20 -> "".decode()
        21 -> "".decode()
        // Formats the current date at call time with a fixed US locale, so the result does not
        // depend on the device language.
        22 -> SimpleDateFormat("", Locale.US).format(Date())
        23 -> "".decode()
        24 -> "".decode()
        25 -> "".decode()
        26 -> "".decode()
        27 -> "".decode()
        28 -> "".decode()
        else -> "".decode()
    }
}
        }
    }

    companion object {

        /**
         * Type 29, and any other type not matched above, takes the `else` branch.
         */
        val configValue4 = LinkSupplier(0)
        val configValue9 = LinkSupplier(1)
        val configValue30 = LinkSupplier(2)
        val configValue31 = LinkSupplier(3)
        val configValue32 = LinkSupplier(4)
        val configValue33 = LinkSupplier(5)
        val configValue34 = LinkSupplier(6)
        val configValue69 = LinkSupplier(7)
        val configValue135 = LinkSupplier(8)
        val configValue136 = LinkSupplier(9)
        val configValue153 = LinkSupplier(10)
        val configValue154 = LinkSupplier(11)
        val configValue161 = LinkSupplier(12)
        val configValue162 = LinkSupplier(13)
        val configValue163 = LinkSupplier(14)
        val configValue170 = LinkSupplier(15)
        val configValue172 = LinkSupplier(16)
        val configValue176 = LinkSupplier(17)
        val configValue185 = LinkSupplier(18)
        val configValue186 = LinkSupplier(19)
        val configValue196 = LinkSupplier(20)
        val configValue200 = LinkSupplier(21)
        val configValue201 = LinkSupplier(22)
        val configValue202 = LinkSupplier(23)
        val configValue203 = LinkSupplier(24)
        val configValue204 = LinkSupplier(25)
        val configValue205 = LinkSupplier(26)
        val configValue206 = LinkSupplier(27)
        val linkSupplier28 = LinkSupplier(28)
        val linkSupplier29 = LinkSupplier(29)
    }
}
