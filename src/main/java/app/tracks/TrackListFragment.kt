package app.tracks

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View

import androidx.fragment.app.Fragment

import atradio.app.R

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.ActionClickListener
import app.database.queryTracksCoroutine



import app.text.StringUtils

import app.util.ResultUtils

import kotlinx.coroutines.withContext

import java.util.ArrayList
import java.util.Locale

open class TrackListFragment : Fragment() {

  companion object {
    const val DEFAULT_INDEX = 0
  }

  // Index of the selected chip: songs, videos, folders, albums, artists, genres.
  var selectedIndex = 1

  // Main handler, to run on the UI thread.
  val mainHandler = Handler(Looper.getMainLooper())

  override fun onDestroyView() {
    super.onDestroyView()
    ResultUtils.clearCallbacks(mainHandler)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    /** Array of chips. */
    val chips = arrayOf<View>(
      view.findViewById(R.id.lc_songs),
      view.findViewById(R.id.lc_videos),
      view.findViewById(R.id.lc_folders),
      view.findViewById(R.id.lc_albums),
      view.findViewById(R.id.lc_artists),
      view.findViewById(R.id.lc_genres),
    )

    /** Click listener for the chips. */
    val clickListener = ActionClickListener(13)

    for (index in 0 until chips.size) {
      /** Chip instance. */
      val chip = chips[index]

      // Set the click listener.
      chip.setOnClickListener(clickListener)

      // Tag the chip with its index.
      chip.tag = index

      // Set the background drawable.
      chip.setBackgroundResource(
        if (index == selectedIndex) R.drawable.shape_chip_drawable_focused
        else R.drawable.shape_chip_drawable
      )
    }
  }

  suspend fun queryTracks(search: String): List<TrackRecord> {
    val activity = this.activity ?: return emptyList()

    // Base of the query.
    val query = StringBuilder("select ")
    when (selectedIndex) {
      3 -> query.append("album")
      4 -> query.append("artist")
      5 -> query.append("genre")
    }
    query.append(", album_art,  file_name from track where visible = 1 and file_name like '%/storage/%'")

    // Optional search parameters.
    if (search.length > 0) {
      // Field to search, and whether to compare it in lower case.
      val artistField = Pair("artist", true)
      query.append(" and (")
      val fields = arrayOf(artistField)

      // Characters that may precede the search term.
      val toBeEscaped = arrayOf(
        " ", "\"\"", "'", "(", ")", "[", "]", "{", "}", "@", ".", "|", "\\\\", ":", ";", "!",
        "@", "#", "\$", "^", "&", "*", "\\%", "\\_", "-", "+", "=", "/", ",", "<", ">", "?", "`", "~"
      )

      val searchWildcards = StringBuilder()
      var searchEscaped = search.lowercase(Locale.getDefault())
      searchEscaped = StringUtils.replace(StringUtils.replace(searchEscaped, "%", "\\%", false), "_", "\\_", false)
      // The term sits between double quotes, so its own double quotes are doubled.
      searchEscaped = searchEscaped.replace("\"", "\"\"")

      val fieldPair = fields[0]
      val field = if (fieldPair.second) "lower(" + fieldPair.first + ")" else fieldPair.first
      searchWildcards.append("(", field, " LIKE \"", searchEscaped)
      searchWildcards.append("%\")")
      for (i in 0 until toBeEscaped.size) {
        searchWildcards.append(" OR (", field, " LIKE \"%", toBeEscaped[i])
        searchWildcards.append(searchEscaped)
        searchWildcards.append("%\" ESCAPE '\\')")
      }

      query.append(searchWildcards.toString())
      query.append(")")
    }

    when (selectedIndex) {
      3 -> query.append(" group by album order by album")
      4 -> query.append(" group by artist order by artist")
      5 -> query.append(" group by genre order by genre")
    }

    val sql = query.toString()
    val rows = ArrayList<TrackRecord>()
    val result: ArrayList<TrackRecord>? = withContext(DbExecutors.executor) { DatabaseReadWithValue(activity, rows) { it.queryTracksCoroutine(sql, rows) } }
    return result ?: emptyList()
  }
}
