/*
 * Shows one row of top controls followed by one row per playlist, using three view types: 0 for
 * the controls, 1 for playlists of type 0 and 7 for every other playlist type. The items list
 * holds only these view types, one place ahead of playlists. A caller must assign playlists, then
 * call updatePlaylists and notifyDataSetChanged, as PlaylistsUpdate does. onCreateViewHolder
 * builds a holder for a view type, and onBindViewHolder counts back from a row to its playlist to
 * fill in the title, count, cover or glow icon and listener. SelectionPruner reads selectedIds and
 * then clears it.
 */
package app.playlist2

import app.media3.setVisibleOrGone
import app.media3.hideAll
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.actions2.ActionClickListener
import app.alerts.QueueEntry
import app.media3.SecureUtils
import app.media3.MediaUtils
import app.playlist.Playlist
import atradio.app.R
import com.applovin.impl.a.a.c_2
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide

class PlaylistAdapter(
    activity: MainActivity?, 
    val fragment: Fragment, 
    var playlists : ArrayList<Playlist>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null when the activity is null; drawGlowIcon then sets only the background and scale type.
     */
    val context: Context? = activity
    /**
     * One view-type entry per row; getItemCount and getItemViewType read only this list, so it
     * must match playlists.
     */
    val items = ArrayList<QueueEntry>()
    /**
     * Ids of playlists whose positions SelectionPruner writes to the database before emptying this
     * set.
     */
    val selectedIds = mutableSetOf<Long>()

    /**
     * Rebuilds items only: it neither assigns the playlists property, which the parameter shadows,
     * nor notifies the RecyclerView.
     */
    fun updatePlaylists(playlists: ArrayList<Playlist>) {
        items.clear()
        // The controls row is always first, so an empty playlist list still gives one row.
        items.add(QueueEntry(0))
        for (item in playlists) {
            // For example, playlists of types 0, 14 and 0 give items with view types 0, 1, 7 and
            // 1.
            val type = if (item.type == 0) 1 else 7
            items.add(QueueEntry(type))
        }
    }

    // Draws the icon with a white outer glow into the holder's thumbnail
    fun drawGlowIcon(holder: GlowPlaylistHolder, iconResId: Int) {
        // The background shade depends on Options.light; CENTER_INSIDE keeps the padded glow
        // bitmap unscaled if it fits.
        holder.thumbnail.setBackgroundColor(if (Options.light) -0x424243 else -0x9e9e9f)
        val scale = ImageView.ScaleType.CENTER_INSIDE
        holder.thumbnail.scaleType = scale

        context?.let { ctx ->
            val glowColor = Color.rgb(255, 255, 255)

            val drawable = ContextCompat.getDrawable(ctx, iconResId)
            val width = drawable?.intrinsicWidth ?: 0
            val height = drawable?.intrinsicHeight ?: 0

            val bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            val glowCanvas = Canvas(bitmap)
            // Bounds are set to the bitmap size, so the icon is drawn at its intrinsic size.
            drawable?.setBounds(0, 0, glowCanvas.width, glowCanvas.height)
            drawable?.draw(glowCanvas)

            // extractAlpha keeps only the icon's shape. Drawn with an OUTER blur paint, that shape
            // paints white glow only outside the icon's edges.
            val alphaBitmap = bitmap.extractAlpha()
            // There are 12 pixels of margin on each side for the 8-pixel blur. For example, a
            // 96×96 icon gives a 120×120 bitmap.
            val finalBitmap = Bitmap.createBitmap(
                (bitmap.width + 24),
                (bitmap.height + 24),
                Bitmap.Config.ARGB_8888
            )
            val finalCanvas = Canvas(finalBitmap)

            val glowPaint = Paint()
            glowPaint.color = glowColor
            glowPaint.maskFilter = BlurMaskFilter(8f, BlurMaskFilter.Blur.OUTER)

            val offset = 12f
            // The offset of 12 places the mask, and then the icon, in the middle of the margin, so
            // both line up.
            finalCanvas.drawBitmap(alphaBitmap, offset, offset, glowPaint)
            finalCanvas.drawBitmap(bitmap, offset, offset, null)

            holder.thumbnail.setImageBitmap(finalBitmap)
        }
    }

    fun showPlaylistMenu(activity: MainActivity, view: View, playlist: Playlist) {
        val popupMenu = PopupMenu(activity, view, Gravity.END)
        popupMenu.menuInflater.inflate(R.menu.play_list_menu, popupMenu.menu)
        // The share items become visible only when a main activity exists and
        // SecureUtils.isSleepTimeAdjusted() is true. Otherwise they keep the visibility from the
        // menu resource.
        if (BaseApplication.mainActivity != null && SecureUtils.isSleepTimeAdjusted()) {
            popupMenu.menu.findItem(R.id.plm_share_atlt).isVisible = true
            popupMenu.menu.findItem(R.id.plm_share_replace).isVisible = true
        }
        // Delete and rename are shown only for type 0, and play-all is hidden only for type 16.
        popupMenu.menu.findItem(R.id.plm_delete_playlist).isVisible = playlist.type == 0
        popupMenu.menu.findItem(R.id.plm_rename_playlist).isVisible = playlist.type == 0
        popupMenu.menu.findItem(R.id.plm_play_all).isVisible = playlist.type != 16
        // The listener gets this adapter as well as the activity and playlist.
        popupMenu.setOnMenuItemClickListener(PlaylistMenuListener(activity, playlist, this))
        popupMenu.show()
    }

    /**
     * The index in playlists of the row at adapter position pos: the playlist rows (every type
     * but the top controls) before it are counted, so row 1 gives 0.
     */
    private fun toPlaylistIndex(pos: Int): Int = items.take(pos).count { it.viewType != 0 }

    /**
     * This is zero until updatePlaylists first runs, and at least one after that.
     */
    override fun getItemCount(): Int = items.size

    override fun getItemViewType(pos: Int) = items[pos].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when (holder) {
            is TopControlsHolder -> {
                // Listeners are set again on every bind of the controls row.
                holder.newPlaylist.setOnClickListener(c_2(this, 11))
                holder.importYt.setOnClickListener(ActionClickListener(15))
                holder.search.setOnClickListener(ActionClickListener(14))
            }

            is PlaylistHolder -> {
                if (playlists.isEmpty()) return
                // Position 0 is the controls row, so it has no playlist.
                if (pos <= 0) return

                // For example, with view types 0, 1, 7, 1, row 3 counts the two playlist rows
                // before it and gives index 2.
                val position = toPlaylistIndex(pos)
                // This skips rows that have no playlist, which happens when items is longer than
                // playlists.
                if (position < 0 || position > playlists.lastIndex) return

                val playlist = playlists[position]

                holder.title.text = playlist.displayTitle
                val trackCount = playlist.trackCount

                // A count of zero or less hides the view, and any text left from an earlier bind
                // stays.
                holder.length.apply {
                    if (trackCount > 0) {
                        text = trackCount.toString()
                    }
                    visibility = if (trackCount > 0) View.VISIBLE else View.GONE
                }

                // When MediaUtils.isFragmentAlive reports false, no image load starts and the
                // thumbnail keeps whatever it last showed.
                if (MediaUtils.isFragmentAlive(fragment)) {
                    val glide = Glide.with(fragment)
                    glide
                        .load(playlist.coverArt)
                        .dontAnimate()
                        .placeholder(R.drawable.art2)
                        .fitCenter()
                        .into(holder.thumbnail)
                }

                // Glow rows pass 1 here instead of 0.
                val listener = PlaylistClickListener(this, playlist, 0)
                holder.more.setOnClickListener(listener)
            }

            is GlowPlaylistHolder -> {
                if (playlists.isEmpty()) return
                if (pos <= 0) return

                val position = toPlaylistIndex(pos)
                if (position < 0 || position > playlists.lastIndex) return

                val playlist = playlists[position]
                holder.title.text = playlist.displayTitle
                val trackCount = playlist.trackCount

                holder.length.apply {
                    if (trackCount > 0) {
                        text = trackCount.toString()
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                // Any type not listed leaves the thumbnail as a recycled view last had it.
                when (playlist.type) {
                    14 -> drawGlowIcon(holder, R.drawable.ic_history_36)
                    15 -> drawGlowIcon(holder, R.drawable.ic_favorite_36)
                    18 -> drawGlowIcon(holder, R.drawable.ic_thumb_up_36)
                    16 -> drawGlowIcon(holder, R.drawable.ic_queue_music_36)
                    17 -> drawGlowIcon(holder, R.drawable.ic_star_36)
                }

                val listener = PlaylistClickListener(this, playlist, 1)
                holder.more.setOnClickListener(listener)
            }
        }
    }

    /**
     * Type 0 gives the controls and type 7 gives a glow row. Every other type, including 1, gets
     * the default row with a draggable handle.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder : RecyclerView.ViewHolder

        if (type == 0) {
            // TOP CONTROLS
            val itemView = inflater.inflate(R.layout.top_controls, parent, false)
            val topControlsHolder = TopControlsHolder(itemView)
            topControlsHolder.enabled = true
            topControlsHolder.newPlaylist = itemView.findViewById(R.id.tc_new_playlist)
            topControlsHolder.importYt = itemView.findViewById(R.id.tc_import_yt_playlists)
            // The import button is hidden each time this holder is created.
            topControlsHolder.importYt.setVisibleOrGone(false)
            topControlsHolder.search = itemView.findViewById(R.id.tc_search)
            holder = topControlsHolder
        } else if (type == 7) {
            // GLOW PLAYLISTS
            val itemView = inflater.inflate(R.layout.tracks_recycler_cell, parent, false)
            val glowPlaylistHolder = GlowPlaylistHolder(itemView)
            glowPlaylistHolder.title = itemView.findViewById(R.id.pi_title)
            glowPlaylistHolder.title.setTextColor(if (Options.light) -0x1000000 else -0x1)
            glowPlaylistHolder.length = itemView.findViewById(R.id.pi_length)
            glowPlaylistHolder.thumbnail = itemView.findViewById(R.id.pi_thumbnail)
            glowPlaylistHolder.more = itemView.findViewById(R.id.pi_more)
            val layout: RelativeLayout = itemView.findViewById(R.id.cr_recycler_item)
            // Glow rows hide the drag handle and equalizer, so only default rows can start a drag.
            hideAll(itemView.findViewById<View>(R.id.pi_drag_handle))
            hideAll(itemView.findViewById<View>(R.id.pi_equalizer_view_base))
            holder = glowPlaylistHolder
        } else {
            // DEFAULT
            val itemView = inflater.inflate(R.layout.tracks_recycler_cell, parent, false)
            val playlistHolder = PlaylistHolder(itemView)
            playlistHolder.title = itemView.findViewById(R.id.pi_title)
            playlistHolder.title.setTextColor(if (Options.light) -0x1000000 else -0x1)
            playlistHolder.length = itemView.findViewById(R.id.pi_length)
            playlistHolder.thumbnail = itemView.findViewById(R.id.pi_thumbnail)
            playlistHolder.more = itemView.findViewById(R.id.pi_more)
            val layout: RelativeLayout = itemView.findViewById(R.id.cr_recycler_item)
            val dragHandle: ImageView = itemView.findViewById(R.id.pi_drag_handle)
            // DragTouchListener gets this adapter and the holder, so a touch on the handle can act
            // on that row.
            dragHandle.setOnTouchListener(DragTouchListener(0, this, playlistHolder))
            holder = playlistHolder
        }

        return holder
    }
}
