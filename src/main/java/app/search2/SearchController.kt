package app.search2

import app.media3.setVisibleOrGone
import app.media3.hideAll
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.media3.AppConfig
import app.media3.GenreEntry
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.search.SearchLauncher
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the search popup and also serves as the genre suggestion source. search stores the active
 * source in listener, which SearchAdapter reads to pick cell layouts, then starts
 * SearchQueryLoader off the main thread; closeSearch clears it and restores the main screen. As a
 * source it reports isLocal, supplies genre defaults and maps a submitted text to a genre search.
 */
object SearchController : SearchSuggestionSource {
    /**
     * Read by SearchAdapter.onCreateViewHolder; null after closeSearch, which falls through to
     * track cells.
     */
    var listener: SearchSuggestionSource? = null


    private fun openTrack(item: GenreEntry) {
        val track: String = item.keyword.orEmpty()
        // The thumbnail URL is the configured base plus the part of the entry's image after its
        // first slash.
        val image = MediaTextUtils.afterFirstSlash(item.image)
        MediaTextUtils.addGenre(image)
        val url = AppConfig.genreThumbnailBaseUrl.value
        val thumb = "$url$image"
        // The query is the keyword plus the localized music word, so "Jazz" becomes "Jazz "
        // followed by that word; without an activity it ends in a trailing space.
        SearchLauncher.openSearchResults(track + " " + (BaseApplication.mainActivity?.getString(R.string.music) ?: ""), track, thumb)
    }


    fun search(
        listener: SearchSuggestionSource?,
        query: String = "",
        togglePopUp: Boolean = true
    ) {
        // Set before the early return, so a repeat call still switches the source even when
        // nothing reloads.
        this.listener = listener

        // Skip when the panel is already open with the same text
        if (togglePopUp) {
            BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    if (activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE) {
                        if (activity.findViewById<EditText>(R.id.sp_search_text).text.toString() == query) {
                            return
                        }
                    }
                }
            }
        }

        // lifecycleScope ties the load to the activity, so it is cancelled when the activity is
        // destroyed.
        BaseApplication.mainActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Default) { SearchQueryLoader(query).run() }
        }
    }

    fun closeSearch() {
        // Cleared first so cells created afterwards stop using the old source's layout.
        this.listener = null
        BaseApplication.mainActivity?.let { activity ->
            if (!activity.isDestroyed && !activity.isFinishing) {
                val searchText = activity.findViewById<View>(R.id.sp_search_text)
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    searchText.windowToken,
                    0
                )
                hideAll(activity.findViewById(R.id.sp_search_panel))
                activity.findViewById<View>(R.id.ma_app_bar_layout).setVisibleOrGone(true)
                activity.findViewById<View>(R.id.ma_view_pager).setVisibleOrGone(true)
                // Detaching the adapter drops the bound rows and their holders.
                activity.findViewById<RecyclerView>(R.id.sp_suggestions).apply {
                    adapter = null
                }
            }
        }
    }

    /**
     * True makes SearchAdapter build genre cells whenever this object is the listener.
     */
    override fun isLocal(): Boolean {
        return true
    }

    override fun onSubmit(text: String, selectedPlaylist: Playlist?) {
        if (text.isNotEmpty()) {
            // Exact match wins over substring: for "rock" with entries "Hard Rock" then "Rock",
            // the first pass picks "Rock"; for "roc" the second pass picks "Hard Rock" as the
            // first containing entry.
            val items = AppConfig.buildGenreItems(context = BaseApplication.mainActivity)

            // First pass: exact match
            items.firstOrNull {
                it.keyword.equals(text, ignoreCase = true)
            }?.let { item ->
                openTrack(item)
                return
            }

            // Second pass: fallback to "contains"
            items.firstOrNull {
                it.keyword.contains(text, ignoreCase = true)
            }?.let { item ->
                openTrack(item)
                return
            }
        }

        // Do nothing if input is empty or no match is found
    }

    override val hint: String
        get() = BaseApplication.mainActivity?.getString(R.string.search_hint_genres_c_search_for_genres_by_names) ?: ""

    override suspend fun loadDefaultSuggestions(): List<KeywordItem> {
        // Each genre becomes a SUGGESTION item whose thumbnail is the entry's image string, used
        // unchanged.
        return AppConfig.buildGenreItems(BaseApplication.mainActivity, false, true).map {
            KeywordItem(it.keyword, SuggestionType.SUGGESTION, it.image)
        }
    }
}
