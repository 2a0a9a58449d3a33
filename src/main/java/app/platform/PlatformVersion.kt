/*
 * Runtime checks for Android 12 (API 31) and 13 (API 33). Each check also passes on a preview
 * build one level lower whose codename sorts at or after the target. For example, SDK 30 with
 * codename "S" counts as Android 12.
 */
package app.platform

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object PlatformVersion {

    fun isAndroid12OrLater(): Boolean =
        Build.VERSION.SDK_INT >= 31 || (Build.VERSION.SDK_INT >= 30 && isCodenameAtLeast("S", Build.VERSION.CODENAME))

    fun isAndroid13OrLater(): Boolean =
        Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 32 && isCodenameAtLeast("Tiramisu", Build.VERSION.CODENAME))

    fun isCodenameAtLeast(targetCodename: String, device: String): Boolean {
        // When this is a release device, then the codename is "REL"
        if ("REL" == device) return false
        // The comparison is case-insensitive and by letters, so "TIRAMISU" > "S" and a Tiramisu
        // preview also passes the "S" check.
        return device.uppercase(Locale.ROOT)
            .compareTo(targetCodename.uppercase(Locale.ROOT)) >= 0
    }

    init {
        val sdkInt = Build.VERSION.SDK_INT

        // These calls run only on API 30 and above, where SdkExtensions exists.
        if (sdkInt >= 30) SdkExtensions.getExtensionVersion(30)
        if (sdkInt >= 30) SdkExtensions.getExtensionVersion(31)
        if (sdkInt >= 30) SdkExtensions.getExtensionVersion(33)
        if (sdkInt >= 30) SdkExtensions.getExtensionVersion(1000000)
    }
}
