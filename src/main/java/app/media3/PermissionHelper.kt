/*
 * Checks and requests runtime permissions through the main activity. requestStoragePermission
 * chooses the storage permissions for the running SDK, then either runs the caller's callback at
 * once or hands off to requestPermissions. requestPermissions keeps the callbacks in shared
 * mutable fields and may first show a rationale dialog, whose confirm action calls
 * dispatchPermissionRequest. dispatchPermissionRequest records lastRequestTime and asks
 * ActivityCompat for the permissions, but only while the main activity is alive.
 */
package app.media3

import app.ads.AdManager
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.dialogs.RoundPromptDialogFragment
import app.settings.OptionsPersister
import app.util.ResultUtils

object PermissionHelper {

/** Title and message of the prompt shown before a request the user denied once. */
class PermissionRationale(val titleRes: Int, val messageRes: Int)

/** Below M permissions are granted at install, so nothing is checked or requested. */
private fun isPermissionCheckRequired() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

/**
 * Keys are request codes. The storage request below uses 25102, and only messageRes is read in
 * this object.
 */
private val rationaleMessages by lazy {
    HashMap<Int, PermissionRationale>().apply {
        put(
            25101,
            PermissionRationale(
                R.string.storage_access_rationale_title1,
                R.string.storage_access_rationale1
            )
        )
        put(
            25102,
            PermissionRationale(
                R.string.storage_access_rationale_title,
                R.string.storage_access_rationale
            )
        )
        put(
            25103,
            PermissionRationale(
                R.string.notifications_rationale_title,
                R.string.notifications_rationale
            )
        )
        put(
            25104,
            PermissionRationale(
                R.string.record_audio_rationale_title,
                R.string.record_audio_rationale
            )
        )
    }
}

/**
 * Holds -1 when the last dispatch came from the rationale dialog or from a request not answered
 * before. Otherwise it holds the dispatch time in milliseconds.
 */
private var lastRequestTime: Long = -1L

/**
 * A single slot that each request overwrites, so an earlier pending callback is lost when a new
 * request starts.
 */
@JvmField
var pendingGrantedCallback: () -> Any? = { }

private var pendingRationaleCallback: () -> Unit = { }

/**
 * Consulted only when defaultReturnIfAnswered is true.
 */
private val handledRequestCodes = mutableSetOf<Int>()

fun requestStoragePermission(
    context: Context,
    callbackAfterRationale: (() -> Any?)?,
    forceRequest: Boolean = true
): Boolean {
    // Below M there is nothing to ask for, so the callback runs immediately and true is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        callbackAfterRationale?.invoke()
        return true
    }
    // Below Q both read and write storage are requested, from Q up to S only read, and from
    // TIRAMISU on the three media permissions.
    val permissions = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES
        )
    }
    // When everything is already granted, the callback runs synchronously and the pending slot is
    // reset to a no-op.
    val hasPermission = if (hasPermissions(context, permissions)) {
        callbackAfterRationale?.invoke()
        pendingGrantedCallback = { }
        true
    } else {
        // With forceRequest false, nothing is requested and the pending callback is left
        // unchanged, but false is still returned.
        if (forceRequest) {
            val activity = BaseApplication.mainActivity
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                requestPermissions(
                    activity,
                    permissions,
                    Options.storageAccessRationaleAsked,
                    25102,
                    { Options.storageAccessRationaleAsked = true },
                    callbackAfterRationale
                )
            }
            // The callback is set here even when no live activity was found, so it is stored
            // whatever happened above.
            pendingGrantedCallback = callbackAfterRationale ?: { }
        }
        false
    }
    return hasPermission
}

/**
 * Always true below M. On M and above, a null context gives false.
 */
@JvmStatic
fun hasOverlayPermission(context: Context?): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context != null && Settings.canDrawOverlays(context)

/**
 * An empty permissions array gives true, because all() holds on an empty array.
 */
fun hasPermissions(context: Context, permissions: Array<out String>): Boolean =
    !isPermissionCheckRequired() || permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

fun requestPermissions(
    a: MainActivity,
    permissions: Array<out String>,
    isAnswered: Boolean,
    requestId: Int,
    callbackStoreRationaleStatus: () -> Unit,
    callbackGranted: (() -> Any?)? = { },
    defaultReturnIfAnswered: Boolean = false
) {
    // When the shortcut applies, the pending callbacks from earlier calls are kept as they are.
    if (defaultReturnIfAnswered && handledRequestCodes.contains(requestId)) {
        return
    }
    AdManager.lastShownTime = System.currentTimeMillis()
    pendingGrantedCallback = callbackGranted ?: { }
    pendingRationaleCallback = callbackStoreRationaleStatus
    // In the rationale branch, the flag is stored and saved first. The system request is made only
    // when the user confirms the dialog, and its time is recorded as -1.
    if (isPermissionCheckRequired() && permissions.any { a.shouldShowRequestPermissionRationale(it) }) { // `true if the app has requested this permission previously and the user denied the request`
        callbackStoreRationaleStatus()
        OptionsPersister.saveAsync(a)
        ResultUtils.showDialog(
            RoundPromptDialogFragment(
                a.getString(R.string.unleash_fun),
                a.getString(rationaleMessages[requestId]?.messageRes ?: -1)
            ) {
                dispatchPermissionRequest(permissions, requestId, -1L)
            },
            a,
            ""
        )
    } else {
        // A timestamp is recorded only when the request had already been answered before.
        if (isAnswered) dispatchPermissionRequest(permissions, requestId, System.currentTimeMillis())
        else dispatchPermissionRequest(permissions, requestId, -1L)
    }
}

/**
 * Looks up the current main activity instead of taking one as a parameter, and skips the request
 * if that activity is destroyed or finishing. lastRequestTime is updated in either case.
 */
fun dispatchPermissionRequest(
    permissions: Array<out String>,
    requestId: Int,
    requestTime: Long
) {
    lastRequestTime = requestTime
    val activity = BaseApplication.mainActivity
    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
        ActivityCompat.requestPermissions(activity, permissions, requestId)
    }
}
}
