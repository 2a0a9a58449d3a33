/*
 * Handles the download button of a home track row. On a tap it looks up the row's current track.
 * When that track needs a download and is not temporary, it hands it to MediaUtils.playTrack with
 * the row's icon and progress views, and the adapter is rebound afterwards.
 */
package app.home.tracks

import android.view.View
import app.media3.MediaUtils
import app.track.Track

class TrackDownloadClick(private val holder: TrackViewHolder, private val adapter: TrackListAdapter, private val position: Int, private val track: Track) : View.OnClickListener {

    override fun onClick(v: View) {
        // The holder's current position is used, so a recycled holder acts on the track it shows
        // now.
        val position = holder.adapterPosition
        if (position in adapter.items.indices) {
            val item = adapter.items[position] as Track
            if (item.needsDownload && !item.isTemporaryTrack) {
                MediaUtils.playTrack(adapter.fragment.context, item,
                        holder.downloadImage, holder.progress,
                        // Rebinds the rows so the finished track shows its done icon.
                        { adapter.notifyDataSetChanged() }
                )
            }
        }
    }
}
