/*
 * Holds one home track row's views, each looked up once by id when the holder is created.
 * TrackListAdapter fills them on each bind, and TrackDownloadClick hands the icon and progress
 * views to the download call.
 */
package app.home.tracks

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class TrackViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
    val icon: AppCompatImageView = root.findViewById(R.id.hti_icon)
    /**
     * This view receives the download click listener, while downloadImage shows the done or
     * download icon, which switches with the progress spinner.
     */
    val download: View = root.findViewById(R.id.hti_download)
    val downloadImage: ImageView = root.findViewById(R.id.hti_download_image)
    val progress: ProgressBar = root.findViewById(R.id.hti_progress)
    val name: TextView = root.findViewById(R.id.hti_name)
    val description: TextView = root.findViewById(R.id.hti_description)
    val duration: TextView = root.findViewById(R.id.hti_duration)
}
