package app.media3

import app.media3.SecureUtils.decode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LinkSupplier(private val type: Int) : () -> Any? {

    override operator fun invoke(): Any? {
        return when (type) {
            0 ->  arrayOf("", "", "")
            else -> {
    when (type) {
        1 -> "".decodeText()
        2 -> "".decode()
        3 -> "https://" + YoutubeConfig.siteHost.value
        4 -> "".decode()
        5 -> YoutubeConfig.getSiteUrl() + "/app"
        6 -> YoutubeConfig.getSiteUrl() + ""
        7 -> YoutubeConfig.getSiteUrl() + "/privacy"
        8 -> "".decode()
        9 -> YoutubeConfig.getSiteUrl() + "/terms"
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

        val linkSupplier0 = LinkSupplier(0)
        val linkSupplier1 = LinkSupplier(1)
        val linkSupplier2 = LinkSupplier(2)
        val linkSupplier3 = LinkSupplier(3)
        val linkSupplier4 = LinkSupplier(4)
        val linkSupplier5 = LinkSupplier(5)
        val linkSupplier6 = LinkSupplier(6)
        val linkSupplier7 = LinkSupplier(7)
        val linkSupplier8 = LinkSupplier(8)
        val linkSupplier9 = LinkSupplier(9)
        val linkSupplier10 = LinkSupplier(10)
        val linkSupplier11 = LinkSupplier(11)
        val linkSupplier12 = LinkSupplier(12)
        val linkSupplier13 = LinkSupplier(13)
        val linkSupplier14 = LinkSupplier(14)
        val linkSupplier15 = LinkSupplier(15)
        val linkSupplier16 = LinkSupplier(16)
        val linkSupplier17 = LinkSupplier(17)
        val linkSupplier18 = LinkSupplier(18)
        val linkSupplier19 = LinkSupplier(19)
        val linkSupplier20 = LinkSupplier(20)
        val linkSupplier21 = LinkSupplier(21)
        val linkSupplier22 = LinkSupplier(22)
        val linkSupplier23 = LinkSupplier(23)
        val linkSupplier24 = LinkSupplier(24)
        val linkSupplier25 = LinkSupplier(25)
        val linkSupplier26 = LinkSupplier(26)
        val linkSupplier27 = LinkSupplier(27)
        val linkSupplier28 = LinkSupplier(28)
        val linkSupplier29 = LinkSupplier(29)
    }
}
