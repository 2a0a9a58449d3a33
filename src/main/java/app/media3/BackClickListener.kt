/*
 * Click listener that makes any clicked view trigger the activity's back press.
 */
package app.media3

import android.view.View
import androidx.appcompat.app.AppCompatActivity

class BackClickListener(private val activity: AppCompatActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.onBackPressed()
    }
}
