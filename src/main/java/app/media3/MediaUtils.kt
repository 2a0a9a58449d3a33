package app.media3

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.AlarmClock
import android.provider.MediaStore
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.actions.DbCalls
import app.actions2.CrashReporter
import app.database.TrackQueries
import app.alerts.DialogHelper
import app.playlist.PlaylistHelper
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/**
 * Checks and small actions shared by the screens, the player and the download and share jobs.
 */
object MediaUtils {

    /** Lock held while the main activity's overlay (rootLayout) is added or removed. */
    @JvmField
    val SHARED = Any()

    /** "id:model:sdk:country", built once by AdManager off the main thread. */
    @JvmField
    var uniqueId = ""

    /** English display name of the device country, cached for uniqueId. */
    @JvmField
    var country: String? = null

    /** Alarm hour picked before the track selector opens (no track was given yet). */
    @JvmField
    var retryCount = 0

    /** Alarm minute picked before the track selector opens. */
    @JvmField
    var maxRetries = 0

    /** True for a context that is not a finishing or destroyed activity; false for null. */
    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        val activity = when (context) {
            null -> return false
            is Activity -> context
            is ContextWrapper -> context.baseContext as? Activity
            else -> null
        }
        return activity == null || !(activity.isFinishing || activity.isDestroyed)
    }

    /** True while the fragment is added to a live activity. */
    @JvmStatic
    fun isFragmentAlive(fragment: Fragment): Boolean =
        fragment.isAdded && !fragment.isDetached && isContextAlive(fragment.activity)

    /** True while the main activity exists and is in the foreground. */
    @JvmStatic
    fun isPlayerVisible(): Boolean {
        val activity = BaseApplication.mainActivity
        return activity != null && isContextAlive(activity) && activity.isInForeground
    }

    /**
     * With requireConnected false any active network counts; with true it must also be
     * connected.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?, requireConnected: Boolean): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo ?: return false
        return !requireConnected || info.isConnected
    }

    /** Posts the no-connection notice to the main thread. */
    @JvmStatic
    fun postOnMainThread(context: Context) {
        DialogHelper.postDialogTask(context, R.string.msg_no_connection_go_to_offline_tab)
    }

    /**
     * Covers the main activity with a progress overlay (its rootLayout) until OverlayDismissTask
     * removes it; nothing happens when one is already shown.
     */
    @JvmStatic
    fun showOverlay() {
        val activity = BaseApplication.mainActivity ?: return
        activity.runOnUiThread {
            synchronized(SHARED) {
                if (!isContextAlive(activity) || activity.rootLayout != null) return@runOnUiThread
                val overlay = FrameLayout(activity)
                overlay.setBackgroundColor(0x99000000.toInt())
                overlay.addView(ProgressBar(activity), FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT)
                try {
                    activity.windowManager.addView(overlay, params)
                    activity.rootLayout = overlay
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                }
            }
        }
    }

    /**
     * Starts the download of a track: the button hides and the progress shows until the download
     * ends, then onComplete runs on the main thread.
     */
    @JvmStatic
    fun playTrack(context: Context?, track: Track, button: View?, progress: View?, onComplete: () -> Unit) {
        button?.visibility = View.INVISIBLE
        progress?.visibility = View.VISIBLE
        val done = {
            BaseApplication.mainHandler.post {
                progress?.visibility = View.GONE
                button?.visibility = View.VISIBLE
                onComplete()
            }
            Unit
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                TrackDownloadAction(track, context, done).run()
            } catch (e: Exception) {
                CrashReporter.report(e, false)
                finishTrack(track, done)
            }
        }
    }

    /** A download that stored nothing: tells the user and hands back to the caller. */
    @JvmStatic
    fun finishTrack(track: Track, onComplete: (() -> Unit)?) {
        DialogHelper.postToastMessage(BaseApplication.mainActivity,
            BaseApplication.mainActivity?.getString(R.string.cannot_download_url).orEmpty() + " " + track.title)
        onComplete?.invoke()
    }

    /** Asks first, then deletes the track's downloaded file through the media store. */
    @JvmStatic
    fun deleteTrack(track: Track) {
        val activity = BaseApplication.mainActivity ?: return
        if (!isContextAlive(activity)) return
        val path = localPath(track)
        if (path.isBlank()) return
        val contentUri = MediaStore.Audio.Media.getContentUriForPath(path) ?: return
        val id = MediaStoreHelper.queryMediaIdByPath(activity, contentUri, path)
        if (id == -1L) {
            // Unknown to the media store: the file itself is removed.
            File(path).delete()
            forgetDownload(activity, track)
            return
        }
        val delete = com.applovin.impl.privacy.a.k_2(5, activity, ContentUris.withAppendedId(contentUri, id))
        AlertDialog.Builder(activity)
            .setTitle(R.string.delete)
            .setMessage(track.title)
            .setPositiveButton(R.string.ok) { dialog, which -> delete.onClick(dialog, which); forgetDownload(activity, track) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** A deleted download is its remote track again: its url (before "_T:_"), not downloaded, in the track table too. */
    private fun forgetDownload(context: Context, track: Track) {
        track.updateLocalPath(MediaTextUtils.extractIdPrefix(track.urlId))
        track.downloadStatus = 0
        CoroutineScope(Dispatchers.IO).launch { DbCalls.run(context, TrackQueries.forgetDownload(track.id, track.urlId)) }
    }

    /**
     * The media-store entry of the track's local file, made (or updated) as a sound of the given
     * RingtoneManager type; (-1, Uri.EMPTY) when the track has no local file.
     */
    @JvmStatic
    fun ensureMediaUri(context: Context, track: Track, type: Int): Pair<Long, Uri> {
        val path = localPath(track)
        if (path.isBlank() || !File(path).exists()) return Pair(-1L, Uri.EMPTY)
        try {
            val contentUri = MediaStore.Audio.Media.getContentUriForPath(path) ?: return Pair(-1L, Uri.EMPTY)
            val values = ContentValues()
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION)
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM)
            var id = MediaStoreHelper.queryMediaIdByPath(context, contentUri, path)
            if (id != -1L) {
                val uri = ContentUris.withAppendedId(contentUri, id)
                context.contentResolver.update(uri, values, null, null)
                return Pair(id, uri)
            }
            values.put(MediaStore.Audio.Media.DATA, path)
            values.put(MediaStore.Audio.Media.TITLE, track.title)
            values.put(MediaStore.Audio.Media.ARTIST, track.artist)
            val uri = context.contentResolver.insert(contentUri, values) ?: return Pair(-1L, Uri.EMPTY)
            id = ContentUris.parseId(uri)
            return Pair(id, uri)
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return Pair(-1L, Uri.EMPTY)
    }

    /** Hands an alarm at hour:minute that rings with the track to the clock app. */
    @JvmStatic
    fun setAlarm(activity: Activity, hour: Int, minute: Int, track: Track) {
        val sound = ensureMediaUri(activity, track, RingtoneManager.TYPE_ALARM).second
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_HOUR, hour)
            .putExtra(AlarmClock.EXTRA_MINUTES, minute)
            .putExtra(AlarmClock.EXTRA_MESSAGE, track.title)
        if (sound != Uri.EMPTY) intent.putExtra(AlarmClock.EXTRA_RINGTONE, sound.toString())
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashReporter.report(e, false)
            DialogHelper.showError()
        }
    }

    /** Shares the exported playlist file (.atl when compressed, .atlt otherwise). */
    @JvmStatic
    fun shareFile(context: Context, title: String, compressed: Boolean) {
        val file = File(PlaylistHelper.buildSharePath(context, title, compressed))
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        attachFile(context, intent, file)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        val chooser = Intent.createChooser(intent, context.getString(R.string.share_via))
        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooser)
    }

    /** Puts the file into the intent as a readable content uri of the app's file provider. */
    @JvmStatic
    fun attachFile(context: Context, intent: Intent, file: File) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** Opens the store page of the package, in the store app or else in the browser. */
    @JvmStatic
    fun openPlayStore(context: Context?, packageName: String?) {
        context ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e2: Exception) {
                CrashReporter.report(e2, false)
            }
        }
    }

    /** Opens the community page like the other community rows; shows the link when it can't. */
    @JvmStatic
    fun openFacebookPage(activity: Activity) {
        val link = "https://www.facebook.com/example_page"
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
            DialogHelper.showInfoDialog(activity, String.format(activity.getString(R.string.open_link_in_browser), link))
            CrashReporter.report(e, false)
        }
    }

    /** SHA-1 of the app's signing certificate as upper-case hex, as Google APIs expect. */
    @JvmStatic
    fun getSignatureFingerprint(context: Context): String {
        return try {
            @Suppress("DEPRECATION")
            val signatures = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            val signature = signatures?.firstOrNull() ?: return ""
            MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
                .joinToString("") { String.format("%02X", it) }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
            ""
        }
    }

    /** The whole stream as UTF-8 text; "" for null or on a read error. */
    @JvmStatic
    fun readText(stream: InputStream?): String {
        stream ?: return ""
        return try {
            stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            CrashReporter.report(e, false)
            ""
        }
    }

    /** The bytes of a bundled asset; empty when it can't be read. */
    @JvmStatic
    fun readAssetBytes(context: Context, name: String): ByteArray {
        return try {
            context.assets.open(name).use { it.readBytes() }
        } catch (e: IOException) {
            CrashReporter.report(e, false)
            ByteArray(0)
        }
    }

    /** Base64 text of the bytes, on one line; used as a key and to store credentials. */
    @JvmStatic
    fun encodeBytes(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** Reverses encodeBytes: the UTF-8 text of the Base64 bytes. */
    @JvmStatic
    fun decodeText(s: String): String = String(Base64.decode(s, Base64.NO_WRAP), Charsets.UTF_8)

    /** XORs the data with the repeating key, in place; running it twice gives the data back. */
    @JvmStatic
    fun xorInPlace(data: ByteArray, key: ByteArray) {
        if (key.isEmpty()) return
        for (i in data.indices) {
            data[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
    }

    /** The key of the exported playlists, the playlist files and the bundled player page. */
    @JvmStatic
    fun getXorKey(): ByteArray = SecureUtils.xorKey()

    /** Shows the track's artwork in the view, then hides the progress and runs onLoaded. */
    @JvmStatic
    fun loadCoverArt(context: Context, track: Track, image: ImageView, progress: ProgressBar, onLoaded: () -> Unit) {
        BaseApplication.mainHandler.post {
            if (isContextAlive(context)) {
                val art: Any = if (track.displayCoverArt.isBlank()) R.drawable.art1 else track.displayCoverArt
                Glide.with(context).load(art).into(image)
            }
            progress.visibility = View.GONE
            onLoaded()
        }
    }

    /**
     * The artwork file of a local track: the .jpg saved beside it (under Pictures from Android Q
     * on), else the media store's art of its album; null when there is none.
     */
    @JvmStatic
    fun getTrackArtworkPath(context: Context, album: String?, path: String?): File? {
        val candidate = MediaTextUtils.toArtworkPath(path.orEmpty())
        if (candidate.isNotBlank()) {
            val file = File(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) candidate.replace("/Music/", "/Pictures/") else candidate)
            if (file.exists()) return file
        }
        if (album.isNullOrBlank()) return null
        try {
            @Suppress("DEPRECATION")
            context.contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Albums.ALBUM_ART), "${MediaStore.Audio.Albums.ALBUM}=?", arrayOf(album), null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val art = cursor.getString(0)
                    if (!art.isNullOrBlank() && File(art).exists()) return File(art)
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return null
    }

    /** The local file of a track: the part after "_T:_" of a downloaded one, or a local path. */
    private fun localPath(track: Track): String =
        if (track.urlId.contains("_T:_")) MediaTextUtils.extractIdSuffix(track.urlId)
        else if (track.urlId.startsWith("/")) track.urlId else ""

    /**
     * The app's AES-hidden strings (the settings address and the value in AppConstants) stay
     * hidden in this build: no key ships with the code and none is written here, so they read as
     * "", and the callers take their empty-result paths.
     */
    @JvmStatic
    fun decryptAes(text: String): String = ""

    /** [isFragmentAlive] for a fragment that may not be set yet: false when it is null. */
    @JvmName("isNullableFragmentAlive")
    fun isFragmentAlive(fragment: Fragment?): Boolean = fragment != null && isFragmentAlive(fragment)
}
