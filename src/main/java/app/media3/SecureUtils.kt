package app.media3

import android.app.PendingIntent
import android.os.Build
import android.util.Base64
import app.actions2.CrashReporter
import com.at.components.options.Options
import java.io.Closeable

object SecureUtils {

    // PendingIntent flags; FLAG_IMMUTABLE is only added from API 23 on
    val flagsModern =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
    val flagsLegacy =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (expected: Exception) {
            CrashReporter.report(expected, false)
        }
    }

    private var xorKey = byteArrayOf() // XOR key

    // encoded key halves, XOR-ed together to build the key
    private val keyParts = arrayOf(
        "G0BOra3UKruS0Jm1nWZMRlJt",
        "WGQvlciLQIqjj6rz+FMMcRNV"
    )

    /** The XOR key, also used by MediaUtils.getXorKey. */
    fun xorKey(): ByteArray {
        // build the key once from both halves
        if (xorKey.isEmpty()) {
            val obj1 = Base64.decode(keyParts[0], Base64.DEFAULT)
            val obj2 = Base64.decode(keyParts[1], Base64.DEFAULT)
            xorKey = ByteArray(obj1.size)
            for (index in obj2.indices) {
                xorKey[index] = (obj1[index].toInt() xor obj2[index].toInt()).toByte()
            }
        }
        return xorKey
    }

    /** The same as [decode] on the text, for callers that pass it as an argument. */
    @JvmStatic
    @JvmName("decodeText")
    fun decode(text: String): String = text.decode()

    fun String.decode(): String {
        val original = Base64.decode(this, Base64.DEFAULT)
        val xorKey = xorKey()

        // XOR the input with the repeating key
        val decodedBytes = ByteArray(original.size)

        for (n in decodedBytes.indices) {
            decodedBytes[n] = (original[n].toInt() xor xorKey[n % xorKey.size].toInt()).toByte()
        }

        return String(decodedBytes)
    }

    // True when Options.sleepTimeAdditional holds the marker value 326907429
    @JvmStatic
    fun isSleepTimeAdjusted() = Options.sleepTimeAdditional == 326907429
}
