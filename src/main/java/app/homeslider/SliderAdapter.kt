/*
 * Builds a one-cell home carousel. Creating the cell inflates a SliderView, starts a ten-second
 * auto-advance loop through Handler and SliderTask, and fills the main activity's shuffle list
 * with trending tracks. Tracks come first from the local database, joined from track through
 * playlist_track to playlist by channel id. When no row matches, loadChannelTracks fetches the
 * trending playlist through CacheLoader instead. handler and fragmentManager must be assigned
 * before the first onCreateViewHolder call, because both are lateinit and used there.
 */
package app.homeslider

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.view.LayoutInflater

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import atradio.app.R

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.feed2.CacheLoader
import app.media3.MediaUtils
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.util.AppHelpers

import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.slider.SliderView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SliderAdapter : RecyclerView.Adapter<SliderViewHolder>(

) {
    /**
     * Holds the slider from the most recently created cell; advance and SliderTask read it, and no
     * page moves while it is null.
     */
    var sliderView: SliderView? = null
    /**
     * Index of the page shown; advance increments it and onPageSelected overwrites it.
     */
    var currentPage = 0
    lateinit var handler: Handler
    lateinit var fragmentManager: Fragment

    override fun getItemViewType(position: Int): Int {
        // Every position uses view type 0.
        return when(position) {
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): SliderViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.home_slider_cell, parent, false)

        sliderView = view.findViewById(R.id.hs_slider)
        sliderView?.adapter?.fragment = fragmentManager
        // The first advance runs ten seconds after creation, and each advance posts the next, so
        // the slider turns every ten seconds.
        handler.postDelayed(SliderTask(this, 0), 10000)

        AppHelpers.getLifecycleScope(fragmentManager).launch {
            fragmentManager.context?.let {
                withContext(DbExecutors.executor) { DatabaseReadWithValue(it,"") { db ->
                    val url = PlaylistHelper.getTrendingUrl()
                    // The channel_id column is matched against the Base64 encoding of the UTF-8
                    // trending URL, not the raw URL.
                    val urlB64 = MediaUtils.encodeBytes(url.toByteArray(Charsets.UTF_8))
                    var cursor: Cursor? = null
                    // Null means the query returned no rows; an empty list means rows existed but
                    // each lacked a file name, artist or title.
                    var res: ArrayList<Array<String>>? = arrayListOf()
                    try {
                        cursor = db.rawQuery("select file_name, artist, title from track t inner join playlist_track pt on t.id = pt.track_id inner join playlist p on p.id = pt.playlist_id where p.channel_id = ? limit 18", arrayOf(urlB64))
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                val id = cursor.getString(0)
                                val artist = cursor.getString(1)
                                val title = cursor.getString(2)
                                if (id != null && artist != null && title != null) {
                                    // Each entry pairs the file name with artist and title joined
                                    // by a space, e.g. ["a.mp3", "Artist Song"].
                                    res?.add(arrayOf(id, "$artist $title"))
                                }
                            } while (cursor.moveToNext())
                        } else {
                            res = null
                        }
                    } finally {
                        // The finally block closes the cursor even when the query or a read
                        // throws.
                        if (cursor != null && !cursor.isClosed) {
                            cursor.close()
                        }
                    }
                    if (res == null) {
                        // nothing stored for the trending channel yet
                        loadChannelTracks(it)
                    } else {
                        // Rows found locally go to the shuffle only while the main activity is
                        // neither destroyed nor finishing.
                        if (BaseApplication.mainActivity?.isDestroyed == false && BaseApplication.mainActivity?.isFinishing == false) {
                            MainActivity.shufflePlaylistSongs(res)
                        }
                    }
                    ""
                } }
            }
        }

        sliderView?.let {
            it.viewPager?.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
                // A page turned by hand is where the next advance goes on from.
                override fun onPageSelected(position: Int) {
                    currentPage = position
                }
            })
        }

        return SliderViewHolder(view)
    }

    // Waits, loads the trending playlist and hands up to 18 of its tracks to the main activity
    private suspend fun loadChannelTracks(context: Context) {
        delay(3000)
        val playlist = Playlist()
        val url = PlaylistHelper.getTrendingUrl()
        withContext(Dispatchers.IO) {
            CacheLoader(context, playlist, url, "").load()
        }
        // If the load leaves the playlist empty, nothing is handed over and no retry follows.
        if (playlist.tracks.isNotEmpty()) {
            val activity = BaseApplication.mainActivity
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                // The shuffle list is built and handed over on the main thread.
                withContext(Dispatchers.Main) {
                    // Mirrors the query's limit of 18; tracks without a urlId or with an empty
                    // file name, artist or title are skipped, so 25 tracks with 2 such gaps among
                    // the first 18 yield 16 entries.
                    val count = Math.min(playlist.tracks.size, 18)
                    val list = ArrayList<Array<String>>()
                    for (i in 0 until count) {
                        val track = playlist.tracks[i]
                        if (track.hasUrlId()) {
                            val fileName = track.urlId
                            val artist = track.artist
                            val title = track.title
                            if (fileName.length > 0 && artist.length > 0 && title.length > 0) {
                                list.add(arrayOf(fileName, "$artist $title"))
                            }
                        }
                    }
                    MainActivity.shufflePlaylistSongs(list)
                }
            }
        }
    }

    fun advance() {
        currentPage += 1
        // jump back to beginning after last cell
        currentPage %= ((sliderView?.adapter?.items?.size ?: 0) + 1)

        sliderView?.viewPager?.setCurrentItem(currentPage)

        // Reposting here keeps the ten-second loop going for as long as advance runs.
        handler.postDelayed(SliderTask(this, 1), 10000)
    }

    /**
     * Empty because the single cell is fully set up in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        // One cell holds the whole slider.
        return 1
    }
}
