package app.actions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Picture-in-picture needs Android O and a device that offers the feature.
 */
fun Context.isPictureInPictureSupported(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
