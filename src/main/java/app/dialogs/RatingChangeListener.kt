package app.dialogs

import android.widget.RatingBar
import com.at.BaseApplication
import app.player.DialogActionListener

class RatingChangeListener(@JvmField val fragment: RateDialogFragment) : RatingBar.OnRatingBarChangeListener {

    /**
     * Acts only once ratingReady is set. The rating is truncated to whole stars (3.5 becomes 3)
     * and written back. A result of 4 or 5 calls rateApp; 3 or less dismisses and notifies the
     * main activity, if there is one.
     */
    override fun onRatingChanged(bar: RatingBar?, f: Float, z: Boolean) {
        if (fragment.ratingReady) {
            val rating = f.toInt()
            fragment.ratingBar?.rating = rating.toFloat()
            if (rating > 3) {
                fragment.rateApp()
            } else {
                fragment.dismiss()
                BaseApplication.mainActivity?.let { DialogActionListener(it, 1).onClick(null, 0) }
            }
        }
    }
}
