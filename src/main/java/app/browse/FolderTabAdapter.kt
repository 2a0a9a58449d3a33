/*
 * Backs a RecyclerView of browser rows for one folders mode: it binds names, cover art, type
 * icons, selection marks and a row menu, and it starts playback of a folder's tracks. The context
 * field is set only in onCreateViewHolder, so it stays null until the first row view exists;
 * binding, toasts and row actions all read it from there. Playback loads a new playlist into
 * PlaybackController and then asks the main activity to open it, and the companion pushes a
 * pending track to the player after row actions.
 */
package app.browse

import app.common.AppUtils
import android.content.Context
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import atradio.app.R
import com.bumptech.glide.Glide
import app.playlist.Playlist
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import app.audio.util.DeviceHelper
import app.media3.MediaStoreHelper
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.media3.getLocalizedName
import app.handlers.ProgressHandler
import java.util.HashSet
import java.util.regex.Pattern

/**
 * mode selects how playFromFolder builds its tracks: 0 goes through fileTracksWithOffset, and any
 * other value goes through AppUtils.toTracks.
 */
class FolderTabAdapter(
    val mode: Int,
    val fragment: FolderListFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; the positions used in binding and in playFromFolder index into this
     * list.
     */
    val items = ArrayList<BrowserItem>()
    val selectedIds = HashSet<Any?>()
    /**
     * Null until onCreateViewHolder first runs, then holds the parent's context.
     */
    var context: Context? = null
    var callback: ((View, Int) -> Unit)? = null
    /** Told of the progress of the folder load that built this adapter. */
    var listener: ProgressHandler? = null

    /** The context the rows were created with, as the row actions read it. */
    val mContext: Context? get() = context

    /** The rows shown, as the selection reads them. */
    val browserItems: ArrayList<BrowserItem> get() = items

    /** The folders type this adapter lists; 0 is the local files. */
    val viewMode: Int get() = mode

    // ── RecyclerView overrides ────────────────────────────────────────────────

    override fun getItemCount(): Int = items.size

    /**
     * Fills one row, and skips the cover art entirely unless the fragment is still alive.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FileViewHolder
        val item = items[position]

        // ── name ──────────────────────────────────────────────────────────────
        val rawName = MediaTextUtils.stripDiscNumber(item.name)
        // A name that is blank after the disc number is stripped shows the unknown string, or an
        // empty text if there is no context yet.
        val displayName = if (rawName.isBlank()) {
            context?.getString(R.string.unknown) ?: ""
        } else {
            rawName
        }
        holder.nameText.text = displayName

        // ── cover art ─────────────────────────────────────────────────────────
        if (MediaUtils.isFragmentAlive(fragment)) {
            val artPath = MediaTextUtils.pickArtwork(item.getCoverArt(), item.artistArt)
            val artUri = MediaTextUtils.toFileUri(artPath)
            var displayPath = item.path

            if (item.type == ItemType.FOLDER) {
                val m = Pattern.compile("content://media/external/audio/media/(\\d+)/albumart").matcher(artPath)
                var albumId = ""
                m?.takeIf { mm -> mm.find() }?.let { mm ->
                    albumId = mm.group(1)
                }
                if (!albumId.isBlank()) {
                    val activity = BaseApplication.mainActivity
                    // With a matched id but no live activity, or no data row, the path becomes
                    // empty and no .jpg path is derived.
                    displayPath = activity?.let { a ->
                        MediaStoreHelper.getDataColumn(
                            a,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            "_id=?",
                            arrayOf(albumId)
                        )
                    } ?: ""
                }
                // A path containing a dot gets its last extension swapped, e.g. /music/a/song.mp3
                // becomes /music/a/song.jpg, which is then offered to the album-art resolver.
                if (!displayPath.isBlank() && !displayPath.isBlank() && displayPath.contains(".")) {
                    val base = displayPath.substring(0, displayPath.lastIndexOf("."))
                    displayPath = "$base.jpg"
                }
            }

            val notNullContext = context
            if (notNullContext != null) {
                Glide.with(notNullContext)
                    .load(DeviceHelper.resolveAlbumArt(notNullContext, displayPath, artUri))
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.art1)
                    .into(holder.icon)
            }
        }

        // ── folder / file type icon ───────────────────────────────────────────
        val isNotFile = item.type != ItemType.FILE
        // Every type except FILE shows the type thumbnail; files use INVISIBLE rather than GONE,
        // so the row layout keeps its space.
        val iconVisibility = if (isNotFile) View.VISIBLE else View.INVISIBLE
        holder.fileTypeThumbnail.visibility = iconVisibility
        holder.fileTypeThumbnailBackground.visibility = iconVisibility

        // ── selection state ───────────────────────────────────────────────────
        if (selectedIds.contains(item.duration)) {
            holder.icon.visibility = View.INVISIBLE
            holder.checkedIcon.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.VISIBLE
            holder.checkedIcon.visibility = View.INVISIBLE
        }

        // ── description ───────────────────────────────────────────────────────
        holder.descriptionText.text = MediaTextUtils.joinTrackInfo(item.title, item.album, "")

        // ── click handler ─────────────────────────────────────────────────────
        holder.moreButton.setOnClickListener(
            ItemMenuClickListener(this, position, 0)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.folder_tab_item, parent, false)
        return FileViewHolder(this, itemView)
    }

    // ── public helpers ────────────────────────────────────────────────────────

    fun showAddedToast(albumTitle: String) {
        // With no context the format string is empty, so the toast text comes out empty as well.
        val fmt = context?.getString(R.string.added_to) ?: ""
        val localTitle = context?.let { getLocalizedName(it, albumTitle) }
        val msg = String.format(fmt, localTitle)
        DialogHelper.postToastWithStyle(context, Toast.LENGTH_SHORT, msg)
    }

    fun playFromFolder(startAtIndex: Int, folderPath: String) {

        // Does nothing unless the folder path and the rows are non-empty and startAtIndex is a
        // valid row index.
        if (folderPath.isNotEmpty() && items.isNotEmpty() && startAtIndex >= 0 && startAtIndex <= items.lastIndex) {
            // Acts only on a live main activity, leaves shuffle off and refreshes its button, then
            // opens the playlist that was just loaded.
            fun refreshPlayer() {
                BaseApplication.mainActivity?.let { activity ->
                    if (!activity.isDestroyed && !activity.isFinishing) {
                        if (Options.shuffle) {
                            // Turn shuffle off
                            Options.shuffle = true
                            Options.shuffle = false
                            activity.updateShuffleButton()
                        }
                        activity.openPlaylist(PlaybackController.playlist)
                    }
                }
            }

            // In mode 0 the returned offset is subtracted from the row index so that a tap maps
            // onto the track list; e.g. row 3 with offset 2 starts at track 1. Other modes use the
            // row index as it is.
            val (tracksToPlay, posOffset) = if (mode == 0) {
                val pair = fileTracksWithOffset(items)
                pair.first to pair.second
            } else {
                AppUtils.toTracks(items) to 0
            }

            if (tracksToPlay.isNotEmpty()) {
                // Locking on the adapter keeps two calls on it from interleaving their writes to
                // Options with the playlist load.
                synchronized(this) {
                    if (tracksToPlay.isNotEmpty()) {
                        // Playback starts at the beginning of the chosen track.
                        Options.positionMs = 0L

                        Options.playlistPosition = startAtIndex - posOffset
                        PlaybackController.loadPlaylist(
                            Playlist(tracks = ArrayList(tracksToPlay)),
                            1,
                            Options.playlistPosition,
                            Options.positionMs
                        )
                        // Runs only after loadPlaylist, so the activity opens the new playlist
                        // rather than the old one.
                        refreshPlayer()
                    }
                }
            } else {
                // The rows existed, but none of them produced a track.
                DialogHelper.showToastInTopActivity(R.string.no_tracks_in_folder)
            }
        }
    }

    companion object {
        /** Run after a row action has changed the queue: hands the pending track to the player. */
        fun onActionCompleted(adapter: FolderTabAdapter) {
            refreshActivity(adapter)
        }

        /**
         * Skips a destroyed or finishing activity, so the pending track is never pushed into a UI
         * that is going away.
         */
        fun refreshActivity(adapter: FolderTabAdapter) {
            BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    MainActivity.pushPendingTrackToPlayer(activity)
                }
            }
        }
    }
}
