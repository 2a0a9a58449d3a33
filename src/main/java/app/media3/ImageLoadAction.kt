/*
 * Runs a completion callback and then swaps a progress indicator for the image, packaged as a
 * no-argument function object.
 */
package app.media3

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import app.track.Track
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageLoadAction(
    val context: Context,
    val source: Track,
    val imageView: ImageView,
    val progressBar: ProgressBar,
    val callback: () -> Unit,
    val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        // Uses the application-wide activity, not the activity field. Nothing runs when it is
        // null, and the launched work is tied to that activity's lifecycle.
        val mainActivity = BaseApplication.mainActivity ?: return
        mainActivity.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                callback()
                imageView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }
}
