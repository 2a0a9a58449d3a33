/*
 * Fills the home screen's horizontal grid of playlist tiles. Binding a cell passes the inherited
 * loadItems a suspending block and a LambdaDispatcher built from 20, the cell and this adapter.
 * The block loads a Playlist through CacheLoader on the IO dispatcher and puts the Genres bookmark
 * playlists, with localized titles, in front of it. It then converts the list to entries and pads
 * it with fixed tiles.
 */
package home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R
import app.carousel.ItemsViewHolder
import app.carousel.LazyFragmentAdapter
import com.at.BaseApplication
import app.core.AppContext
import data.VideoIds
import app.feed2.CacheLoader
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.lambdas.LambdaDispatcher
import app.media3.AppConfig
import app.media3.Genres
import app.media3.LocaleUtils
import app.media3.MediaItem2
import app.media3.MediaTextUtils
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track

class HomeSectionAdapter(viewType: Int, fragment: Fragment): LazyFragmentAdapter(viewType, fragment) {

    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_cell, parent, false)
        return ItemsViewHolder(v)
    }

    override fun onBindViewHolder (holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder as ItemsViewHolder
        // Three rows laid out horizontally, so the item count modulo 3 decides whether the last
        // column is full.
        cell.recyclerView.setLayoutManager(GridLayoutManager(fragment.context, 3, RecyclerView.HORIZONTAL, false))

        loadItems ({
            val playlist = Playlist()
            val context = fragment.context
            if (context != null) {
                val cacheLoader = CacheLoader(
                    context,
                    playlist,
                    AppConfig.playlistBaseUrl + LocaleUtils.decodeKey(LocaleUtils.getCountryCode()),
                    ""
                )
                // Runs cacheLoader as the block on the IO dispatcher, and playlist.tracks is read
                // only after it returns. Without a context the playlist is used as constructed.
                withContext(Dispatchers.IO, cacheLoader)
            }

            val favsTracks = playlist.tracks.toMutableList()
            var combinedTracks : MutableList<Track> = mutableListOf()
            // The spread copies the array, but its elements are the same objects as in
            // Genres.playlists, so setting title below changes the shared entries.
            var bookmarkTracks = listOf(*Genres.playlists)
            for (s in bookmarkTracks) {
                val playlistNameId = s.bookmarkPlaylistId
                // -1L marks an entry with no string resource. Other entries take their title from
                // that resource, or empty text when no context is available.
                if ( playlistNameId != -1L)
                    s.title = AppContext.context?.getString( playlistNameId.toInt() )?:""
            }

            combinedTracks.addAll(bookmarkTracks)
            combinedTracks.addAll(favsTracks)

            // With more than eight entries, the two swaps reorder positions 5, 6 and 8. For
            // example A at 5, B at 6 and D at 8 end up as D at 5, A at 6 and B at 8.
            if ( combinedTracks.size > 8)
                Collections.swap(combinedTracks, 8, 5)

            if ( combinedTracks.size > 8)
                Collections.swap(combinedTracks, 8, 6)

            val items = PlaylistHelper.toPlaylistEntries(ArrayList(combinedTracks))

            val total = items.size

            // Padding uses total from before any tile is added. For total 7, only Top Music is
            // added, then More, giving 9. For 9, Top Music, New Music and More give 12. For 8,
            // only More is added, giving 9.
            if ((total + 2) % 3 == 0 || total % 3 == 0) {
                val vid = MediaTextUtils.thumbnailUrl(VideoIds.topMusic.random())
                // The title falls back to empty text when no main activity exists.
                val muzikaw = MediaItem2(R.string.top_music, vid, BaseApplication.mainActivity?.getString(R.string.top_hits)?:"", "yt_common")
                items.add(muzikaw)
            }
            if ( total % 3 == 0) {
                val vid = MediaTextUtils.thumbnailUrl(VideoIds.newMusic.random())
                val muzikaw = MediaItem2(R.string.new_music, vid, BaseApplication.mainActivity?.getString(R.string.trending)?:"", "yt_common")
                items.add(muzikaw)
            }
            val vid = MediaTextUtils.thumbnailUrl(VideoIds.more.random())
            // The More tile is appended last on every load, with -1 and the tag "more".
            val muzikaw = MediaItem2(-1, vid, BaseApplication.mainActivity?.getString(R.string.more)?:"", "more")
            items.add(muzikaw)
            items
        }, LambdaDispatcher (20,  cell, this ))
    }
}
