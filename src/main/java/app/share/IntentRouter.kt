/*
 * Routes whatever launched the main activity to the matching feature. handleIncomingIntent looks
 * at the intent data first. Links to the app's own host go to the contact page, to download
 * handling or to handleVideoLink. Any other data URI goes to handleFileIntent. With no data,
 * shared text is tried in turn as a video link, a playlist id, a channel id or handle, a trailing
 * web address and finally a plain search. Background jobs run on the activity's lifecycle scope on
 * the IO dispatcher, and a file waiting for storage access is held in files.PendingFile through
 * pendingUri and handlePendingUri.
 */
package app.share

import kotlinx.coroutines.launch
import android.content.Intent
import android.net.Uri
import android.os.Process
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.actions.DbExecutors
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import kotlinx.coroutines.Dispatchers
import app.feed2.PlaylistParser2
import app.feed2.PlaylistParsers
import app.lambdas.SwitchLambda
import app.media3.FileUtils
import app.media3.PermissionHelper
import app.search.FeedLoadJob
import app.search.FetchTitleJob
import app.search.SearchLauncher
import app.text.StringUtils
import app.util.AppHelpers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.regex.Pattern
import kotlin.system.exitProcess

object IntentRouter {
    var emptyUri = Uri.EMPTY

    /**
     * Each regex source comes from a ConstantStringSupplier and is read only on first use, though
     * callers compile a new Pattern on every call.
     */
    val videoPattern = lazy(ConstantStringSupplier.THREE)
    val playlistPattern = lazy(ConstantStringSupplier.TWO)
    val channelPattern = lazy(ConstantStringSupplier.ZERO)
    val handlePattern = lazy(ConstantStringSupplier.ONE)

    /**
     * Returns true as soon as a video id is found, even when only the overlay prompt is shown, so
     * callers stop trying other interpretations; false means the text held no id.
     */
    fun handleVideoLink(mainActivity: MainActivity, text: String): Boolean {
        var videoId: String? = null
        val patten = Pattern.compile(videoPattern.value, Pattern.CASE_INSENSITIVE)
        val m = patten.matcher(text)
        // A group that did not take part in the match yields null, which is turned into an empty
        // id so the fallback below runs.
        if (m.matches()) {
            videoId = m.group(1)
            if (videoId == null) {
                videoId = ""
            }
        } else {
            videoId = ""
        }

        if (videoId.length == 0) {
            val token = "/play/yt"
            if (StringUtils.contains(text, "/play/yt", false)) {
                // For text ending in "/play/yt/abc" the start is index + 9, giving "abc"; if the
                // token ends the text, minOf clamps the start to the length, the id is empty and
                // false is returned.
                val index = text.indexOf(token, 0, false)
                // The id starts after the slash that follows the token.
                videoId = text.substring(minOf(index + token.length + 1, text.length), text.length)
            } else {
                videoId = ""
            }
        }

        if (videoId.length == 0) {
            return false
        }

        val hasPermission = PermissionHelper.hasOverlayPermission(mainActivity)

        // Without overlay permission and with Options.pip off, the video is not started; only the
        // confirm dialog appears.
        if (!hasPermission && !Options.pip) {
            mainActivity.showConfirmDialog(mainActivity, R.string.draw_overlay_prompt, null)
        } else if (videoId.length > 0) {
            AppHelpers.getLifecycleScope(mainActivity).launch(Dispatchers.IO) { ShareVideoJob(mainActivity, videoId, text).run() }
        }
        return true
    }

    /**
     * Tries the regex group first, then the whole text when allowLink is set, then the whole text
     * if it is a podcast id; an empty result means no playlist.
     */
    fun extractPlaylistId(text: String, allowLink: Boolean): String {
        var playlistId = ""
        val patter1 = Pattern.compile(playlistPattern.value, Pattern.CASE_INSENSITIVE)
        val m1 = patter1.matcher(text)
        if (m1.matches()) {
            playlistId = m1.group(1) ?: ""
        } else if (allowLink) {
            playlistId = text
        } else if (PlaylistParser2.isPodcastId(text)) {
            playlistId = text
        }
        return playlistId
    }

    fun handleIncomingIntent(mainActivity: MainActivity) {
        var textType: String?
        var textData: CharSequence?
        val value = if (mainActivity.intent.data == null) Uri.EMPTY else mainActivity.intent.data
        val u = mainActivity.intent
        val dataString = value.toString()
        if (StringUtils.contains(dataString, "audio-hub.example", false)) {
            val link = value.toString()
            if (StringUtils.contains(link, "/contact", false)) {
                val activity = BaseApplication.mainActivity
                // The contact link is handled only while BaseApplication.mainActivity is alive;
                // otherwise nothing happens for it.
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.vendor-site.example/contact.html")).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        return
                    } catch (e: java.lang.Exception) {
                        val msg = String.format(activity.getString(R.string.open_link_in_browser),
                            "https://www.vendor-site.example/contact.html")
                        DialogHelper.showInfoDialog(activity, msg)
                        CrashReporter.report(e, false)
                        return
                    }
                }
            } else if (StringUtils.contains(link, "audio-hub.example/dl", false)) {
                val activity = BaseApplication.mainActivity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    activity.handleDownloadLink()
                }
            } else {
                handleVideoLink(mainActivity, link)
            }
        } else if (value != Uri.EMPTY) {
            handleFileIntent(mainActivity, value, u)
        } else {
            // EXTRA_TEXT may arrive as a String or as another CharSequence, so both reads are
            // tried and an absent value becomes empty text.
            textType = u.getStringExtra(Intent.EXTRA_TEXT)
            if (textType == null) {
                textData = u.getCharSequenceExtra(Intent.EXTRA_TEXT)
                textType = if (textData == null) "" else textData.toString()
            }

            if (textType.length > 0) {
                // The text to route is read again, from the data string when present and otherwise
                // from EXTRA_TEXT with the same CharSequence fallback.
                textType = if (u.data == null) {
                    u.getStringExtra(Intent.EXTRA_TEXT)
                } else {
                    u.data.toString()
                }
                if (null == textType) {
                    textData = u.getCharSequenceExtra(Intent.EXTRA_TEXT)
                    textType = if (textData == null) "" else textData.toString()
                }
                // The interpretations are tried in a fixed order; the first that yields a value
                // logs its analytics event and returns, so a playlist link never reaches the
                // channel or search steps.
                if (!handleVideoLink(mainActivity, textType)) {
                    val playlistId = extractPlaylistId(textType, false)
                    if (playlistId.length > 0) {
                        SearchLauncher.openYoutubePlaylist(playlistId, false, "", 0L, nextToken = false,
                            playShuffle = false, sourceType = 126)
                        Analytics.logEvent("share_from_youtube_playlists")
                        return
                    }
                    var channelId = ""
                    val p = Pattern.compile(channelPattern.value, Pattern.CASE_INSENSITIVE)
                    val m = p.matcher(textType)
                    if (m.matches()) {
                        channelId = m.group(1) ?: ""
                    }
                    // The handle pattern is used only when no channel id matched, and its result
                    // is prefixed, so a captured "name" becomes "@name".
                    if (channelId.length == 0) {
                        val p2 = Pattern.compile(handlePattern.value, Pattern.CASE_INSENSITIVE)
                        val m1 = p2.matcher(textType)
                        if (m1.matches()) {
                            channelId = m1.group(1) ?: ""
                        }
                        if (channelId.length > 0) {
                            channelId = "@$channelId"
                        }
                    }
                    if (channelId.length > 0) {
                        val activity = BaseApplication.mainActivity
                        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                            // The feed job starts only for a live activity, but the share event is
                            // logged either way.
                            AppHelpers.getLifecycleScope(activity).launch(Dispatchers.IO) { FeedLoadJob(activity, channelId, "").run() }
                        }
                        Analytics.logEvent("share_from_youtube_channels")
                        return
                    }
                    var url = ""
                    val p3 = Pattern.compile(".*(https?://[^\\s]*)",
                        Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
                    var m3 = p3.matcher(textType)
                    if (m3.matches()) {
                        url = m3.group(1) ?: ""
                    }
                    if (url.length > 0) {
                        val activity = BaseApplication.mainActivity
                        if (activity != null) {
                            AppHelpers.getLifecycleScope(activity).launch(block = FetchTitleJob(url))
                        }
                        Analytics.logEvent("share_web_page")
                        return
                    }
                    // Any text left over is sent to search as typed.
                    if (textType.length > 0) {
                        SearchLauncher.searchText(textType)
                        Analytics.logEvent("share_text")
                    }
                }
            } else {
                // A share with no text may still carry a file as an EXTRA_STREAM Uri; a value of
                // any other type is ignored.
                val stream = u.extras?.get(Intent.EXTRA_STREAM)
                if (stream is Uri) {
                    handleFileIntent(mainActivity, stream, u)
                }
            }
        }
    }

    /**
     * The file name comes from the content resolver; a blank name ends handling, and the extension
     * is matched with its leading dot.
     */
    fun handleFileIntent(mainActivity: MainActivity, value: Uri, intent: Intent) {
        val name = FileUtils.getFileName(mainActivity, value)
        if (!StringUtils.isBlank(name)) {
            val ext = app.media3.MediaTextUtils.getFileExtension(name)

            when (ext) {
                ".atl" -> {
                    val playlist = PlaylistParsers.loadTabPlaylist(mainActivity, value, true)
                    mainActivity.importPlaylist(playlist)
                    Analytics.logEvent("received_atl_playlist")
                    return
                }
                ".atlt" -> {
                    // Unlike ".atl", this passes false to loadTabPlaylist and logs no event.
                    mainActivity.importPlaylist(PlaylistParsers.loadTabPlaylist(mainActivity, value, false))
                    return
                }
                ".atp" -> {
                    // Restore a backup over the database, then restart the process.
                    Analytics.logEvent("received_backup")
                    try {
                        // If the resolver gives no stream, handling ends quietly without restoring
                        // anything.
                        val inputStream = mainActivity.contentResolver.openInputStream(value)
                            ?: return
                        // The backup is copied into the cache directory in 1024-byte chunks until
                        // read returns no bytes, then copied from there over the database file.
                        val dest = mainActivity.cacheDir.path + "/temp.myfile"
                        val fileOutputStream = FileOutputStream(dest)
                        val buf = ByteArray(1024)
                        var read = inputStream.read(buf)
                        while (read > 0) {
                            fileOutputStream.write(buf, 0, read)
                            read = inputStream.read(buf)
                        }
                        fileOutputStream.close()
                        inputStream.close()

                        val destFile = File(DbExecutors.getDatabasePath(mainActivity))
                        val source = File(dest)
                        val src = FileInputStream(source)
                        FileUtils.copyStream(src, FileOutputStream(destFile))
                    } catch (e: java.lang.Exception) {
                        // Any failure while copying is reported and returns, so the process is
                        // ended only after a successful copy.
                        CrashReporter.report(e, false)
                        return
                    }

                    // Ends the whole process so the app starts again from the restored database
                    // file.
                    Process.killProcess(Process.myPid())
                    exitProcess(0)
                }
            }

            // Extensions without a case, like a non-blank name with no extension, land here; only
            // VIEW or SEND intents lead to the storage permission request with a SwitchLambda for
            // this URI.
            val action = intent.action
            if (Intent.ACTION_VIEW == action || Intent.ACTION_SEND == action) {
                PermissionHelper.requestStoragePermission(mainActivity,
                    SwitchLambda(
                        20,
                        value,
                        mainActivity))
            }
        }
    }

    /**
     * Starts the SharedMediaImporter import for the main activity on the IO dispatcher, only when
     * that activity exists and is not finishing or destroyed.
     */
    fun showPendingPrompt() {
        val activity = BaseApplication.mainActivity
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            AppHelpers.getLifecycleScope(activity).launch(Dispatchers.IO) { with(SharedMediaImporter) { activity.importSharedMedia() } }
        }
    }

    /** The shared file waiting to be imported, kept in [files.PendingFile]. */
    var pendingUri: Uri
        get() = files.PendingFile.uri
        set(value) { files.PendingFile.uri = value }

    /** Imports the pending shared file now that storage may be read. */
    fun handlePendingUri() = files.PendingFile.process()
}
