package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import app.download.PrefetchLambda
import app.media3.GenreEntry
import kotlinx.coroutines.launch
import app.browse.BrowserItem
import app.core.AppContext
import app.dialogs.SelectListDialogFragment
import app.dialogs.TitleData
import app.media3.LocaleUtils
import app.media3.MediaTextUtils
import app.track.Track
import com.at.BaseApplication
import com.at.PaywallActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Helpers shared by the player, the browser lists, the feeds and the settings screens.
 */
object AppUtils {

    /** n zeros joined by commas: the flat level of every equalizer band, e.g. "0,0,0,0,0". */
    @JvmStatic
    fun zeroList(n: Int): String = List(n) { "0" }.joinToString(",")

    /**
     * The title in the app's language when it is the English text of one of the app's strings
     * (a genre or chart name); "" otherwise, so callers keep the stored title.
     */
    @JvmStatic
    fun translateTitle(title: String): String {
        val context = AppContext.context ?: return ""
        val id = LocaleUtils.findStringResourceId(context, title)
        return if (id > 0) context.getString(id) else ""
    }

    /** A track for a file or cloud item of the folder browser. */
    @JvmStatic
    fun fromBrowserItem(item: BrowserItem): Track = Track(
        urlId = item.path,
        title = item.title.ifBlank { item.name },
        album = item.album,
        coverArt = item.getCoverArt(),
        artistArtWeb = item.artistArt,
        durationMs = if (item.duration > 0) item.duration else 0L
    )

    @JvmStatic
    fun toTracks(items: List<BrowserItem>): ArrayList<Track> = items.mapTo(ArrayList()) { fromBrowserItem(it) }

    /** The web address behind a podcast, Hearthis or Spreaker url id ("POD_" and type suffix dropped). */
    @JvmStatic
    fun cleanUrlId(urlId: String): String = MediaTextUtils.stripTypeSuffix(urlId.replace("POD_", ""))

    /** A feed enclosure url as it is played: "&amp;" unescaped and surrounding blanks dropped. */
    @JvmStatic
    fun cleanPreviewUrl(enclosure: String): String = MediaTextUtils.unescapeAmp(enclosure).trim()

    /**
     * The values of key in the objects of a search response's "results" array, each as the
     * description of a track; an empty list when the text is no such response.
     */
    @JvmStatic
    fun parseJsonList(json: String, key: String): ArrayList<Track> {
        val list = ArrayList<Track>()
        try {
            val results = JSONObject(json).optJSONArray("results") ?: return list
            for (i in 0 until results.length()) {
                val value = results.optJSONObject(i)?.optString(key).orEmpty()
                if (value.isNotBlank()) list.add(Track(description = value))
            }
        } catch (e: JSONException) {
            // Not a JSON search response: nothing found.
        }
        return list
    }

    /**
     * A list dialog with a search field; the callback gets the picked TitleData items. The
     * dialog reads its content from SelectListDialogFragment's shared fields.
     */
    @JvmStatic
    fun createPlaylistData(
        items: ArrayList<TitleData>,
        caption: String,
        hint: String,
        multiSelect: Boolean,
        callback: ((ArrayList<TitleData>) -> Any?)?
    ): SelectListDialogFragment {
        SelectListDialogFragment.listItems = ArrayList(items)
        SelectListDialogFragment.caption = caption
        SelectListDialogFragment.hint = hint
        SelectListDialogFragment.multiSelect = multiSelect
        SelectListDialogFragment.selectCallback = callback
        return SelectListDialogFragment()
    }

    /** Opens the paywall; source names the place it was opened from. */
    @JvmStatic
    fun openPaywall(context: Context?, source: String, fromUser: Boolean, fromAd: Boolean) {
        context ?: return
        val intent = Intent(context, PaywallActivity::class.java)
            .putExtra("source", source)
            .putExtra("fromUser", fromUser)
            .putExtra("fromAd", fromAd)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Slides the full player up over the main screen. */
    @JvmStatic
    fun openPlayer() {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        activity.slideUpPlayer(true)
    }

    /**
     * Opens a genre station (channel) from [fragment]: the genre covers load first, then its list
     * opens. Nothing happens when the fragment has no context.
     */
    @JvmStatic
    fun openChannel(genre: GenreEntry, fragment: Fragment) {
        val context = fragment.context ?: return
        fragment.lifecycle.coroutineScope.launch { PrefetchLambda(context, genre).invoke(this) }
    }

    /**
     * Asks for the name of a new playlist. OK with a name of 1 to 50 characters hands it to
     * [onCreate] in [scope] as a PlaylistAddRequest with no playlist or item id; nothing happens
     * when the activity is going away.
     */
    @JvmStatic
    fun showNewPlaylistDialog(scope: androidx.lifecycle.LifecycleCoroutineScope, activity: com.at.MainActivity,
                              onCreate: app.playlist2.PlaylistEventJob) {
        if (activity.isDestroyed || activity.isFinishing) return
        app.alerts.DialogHelper.showInputDialog(activity, atradio.app.R.string.playlists, atradio.app.R.string.ok, { name ->
            scope.launch { onCreate(app.dialogs.PlaylistAddRequest("", name.trim(), -1, -1)) }
        }, 1, "", 1, 50)
    }
}
