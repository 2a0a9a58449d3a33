/*
 * Runs one of several callbacks chosen by `kind` against the object held in `target`, casting that
 * object to the type each path needs. As a Runnable it recreates an Activity. As an
 * activity-result callback it either records a picked file on a SubmitActivity (kind 9) or, for
 * any other kind, turns a picked image into a custom dark theme on a ThemeFragment. commitContent
 * passes content committed from a keyboard to a View, and the reward listener credits chat uses.
 * The paths share no state except the global Options they write and then persist.
 */
package app.callbacks

import android.app.Activity
import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import atradio.app.R
import com.at.components.options.Options
import com.at.ui.chat.ChatActivity
import com.at.ui.submit.SubmitActivity
import com.at.ui.themes.ThemeFragment
import app.themes.ThemeConstants
import app.alerts.DialogHelper
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import app.media3.MediaStoreHelper
import app.settings.OptionsPersister
import app.themes.ThemeFragmentAction

// A single callback object whose behaviour is chosen by `kind`; `target` is the object it acts on.
// The merged libraries' own callbacks (AppLovin's repackaged ExoPlayer, datatransport, Firebase
// Crashlytics and sessions, ExoPlayer and Material internals) were left out with their interfaces:
// they call SDK internals with no public form, and the app builds only kinds 0, 8 and 9.
class TaggedCallback(val target: Any, val kind: Int) : Runnable,
                                                       OnUserEarnedRewardListener,
                                                       ActivityResultCallback<Any> {

    /**
     * The kind is not checked here, so a target that is not an Activity fails with a
     * ClassCastException.
     */
    override fun run() {
        // Kind 0: the activity is recreated from the main looper (before API 28).
        (target as Activity).recreate()
    }

    /**
     * Both branches cast the output to ActivityResult. Kind 9 goes to SubmitActivity, and every
     * other value goes to ThemeFragment.
     */
    override fun onActivityResult(output: Any) {
        when (kind) {
            9   -> (target as SubmitActivity).apply {
                val result = output as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { intent ->
                        val uri = intent.data
                        // fileUri is set even when the intent carries no data URI, so it becomes
                        // null in that case and the descriptions are not refreshed.
                        fileUri = uri
                        uri?.let {
                            // Only content URIs are queried for a display name. File and other
                            // schemes skip the query and fall back to the URI path below.
                            val returnCursor = if (it.scheme == ContentResolver.SCHEME_CONTENT) {
                                contentResolver.query(it, null, null, null, null)
                            } else null
                            // The use block closes the cursor. A null cursor, a missing
                            // DISPLAY_NAME column or an empty cursor all give "".
                            var name = returnCursor?.use { c ->
                                val nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                var n = ""
                                if (nameIndex >= 0 && c.moveToFirst()) {
                                    n = c.getString(nameIndex)
                                }
                                n
                            } ?: ""
                            // This is the fallback to the last path segment. For example, a path
                            // of "/storage/emulated/0/Download/a.pdf" yields "a.pdf", and a path
                            // with no slash is kept whole.
                            if (name.isEmpty()) {
                                name = it.path ?: ""
                                val cut = name.lastIndexOf('/')
                                if (cut != -1) {
                                    name = name.substring(cut + 1)
                                }
                            }
                            filePath = name
                            refreshDescriptions()
                        }
                    }
                }
            }

            else -> (target as ThemeFragment).apply {
                val result = output as ActivityResult
                val data = result.data
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    data.data?.let {
                        // The theme switches to custom dark before the path is resolved, so an
                        // image that cannot be resolved still selects it, with an empty
                        // customTheme.
                        Options.theme = ThemeConstants.THEME_CUSTOM_DARK
                        val context = requireContext()
                        var path = ""
                        var resolved = false
                        // DocumentProvider
                        if (DocumentsContract.isDocumentUri(context, it)) {
                            // ExternalStorageProvider
                            if ("com.android.externalstorage.documents" == it.authority) {
                                val docId = DocumentsContract.getDocumentId(it)
                                // A document id of "primary:Pictures/bg.jpg" splits into "primary"
                                // and "Pictures/bg.jpg", giving the external storage directory
                                // plus "/Pictures/bg.jpg". Any other volume leaves resolved false.
                                val split = docId.split(":").toTypedArray()
                                val type = split[0]
                                if ("primary".equals(type, ignoreCase = true)) {
                                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                                    resolved = true
                                }
                            } else if ("com.android.providers.downloads.documents" == it.authority) { // DownloadsProvider
                                val id = DocumentsContract.getDocumentId(it)
                                // A non-numeric id leaves resolved false, so the generic content
                                // lookup below handles it.
                                id.toLongOrNull()?.let { numId ->
                                    val contentUri = ContentUris.withAppendedId(
                                            Uri.parse("content://downloads/public_downloads"), numId)
                                    path = MediaStoreHelper.getDataColumn(context, contentUri, null, null)
                                    resolved = true
                                }
                            } else if ("com.android.providers.media.documents" == it.authority) { // MediaProvider
                                val docId = DocumentsContract.getDocumentId(it)
                                // A document id of "image:42" selects the Images table and queries
                                // it with _id=42. Any other type keeps Uri.EMPTY, yet the URI is
                                // still marked resolved.
                                val split = docId.split(":").toTypedArray()
                                val type = split[0]
                                var contentUri = Uri.EMPTY
                                if ("image" == type) {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                } else if ("video" == type) {
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                } else if ("audio" == type) {
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                }
                                path = MediaStoreHelper.getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
                                resolved = true
                            }
                        }
                        // This covers non-document URIs, external storage documents on a
                        // non-primary volume and downloads whose document id is not numeric.
                        if (!resolved) {
                            // Google Photos URIs use their last path segment, which falls back to
                            // "" if absent. Other content URIs are resolved through
                            // MediaStoreHelper. Schemes other than content and file leave the path
                            // "".
                            if ("content".equals(it.scheme, ignoreCase = true)) {
                                path = if ("com.google.android.apps.photos.content" == it.authority) it.lastPathSegment ?: path
                                else MediaStoreHelper.getDataColumn(context, it, null, null)
                            } else if ("file".equals(it.scheme, ignoreCase = true)) {
                                path = it.path ?: path
                            }
                        }

                        // The path may still be "" here if no branch produced one.
                        Options.customTheme = path
                        Options.light = false
                        // Picking an image resets transparency and blur to these fixed values.
                        // Setting light to false keeps the dark theme chosen above.
                        Options.customThemeTransparency = 19
                        Options.customThemeBlur = 0

                        // When context is null the new options stay in memory and are not saved.
                        context?.let { c ->
                            OptionsPersister.saveThen(c, ThemeFragmentAction(this, 0))
                        }
                    }
                }
            }
        }
    }

    /**
     * The method returns true only when the view consumes all of the committed content. It returns
     * false when the permission request throws or when part of the content is left unhandled.
     */
    fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        val view = target as View
        var opts2 = opts
        // On API 25 and later, a commit flagged with the read-permission grant must obtain that
        // permission before the URI is used. If it cannot, nothing is delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
            (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                return false
            }
            val unwrappedParcelable = inputContentInfo.unwrap() as Parcelable

            // Pass the framework content info along in the extras.
            opts2 = if (opts2 == null) {
                Bundle()
            } else {
                Bundle(opts2)
            }
            opts2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", unwrappedParcelable)
        }
        // The content URI becomes the single clip item, and the link URI and extras travel on the
        // payload.
        val clip = ClipData(inputContentInfo.description, ClipData.Item(inputContentInfo.contentUri))
        val payload = ContentInfoCompat.Builder(clip, 2)
            .setLinkUri(inputContentInfo.linkUri)
            .setExtras(opts2)
            .build()
        // performReceiveContent returns whatever content no receiver took, so null means the view
        // took all of it.
        return ViewCompat.performReceiveContent(view, payload) == null
    }

    /**
     * The reward item is not read. Each reward adds a fixed 3 to availableChat, and the properties
     * are saved immediately so the credit survives a restart.
     */
    override fun onUserEarnedReward(item: RewardItem) {
        (target as ChatActivity).apply {
            DialogHelper.postToastRes(this, R.string.earned_three_credits, 1)
            Options.availableChat += 3
            OptionsPersister.saveProperties(this)
        }
    }
}
